/*
 * Backs the font picker grid, where each row previews one font by drawing its label in that
 * typeface. The constructor loads every typeface up front, indexed in step with the path array,
 * and rows bind by position against these parallel arrays. A row click passes through
 * FontViewHolder to onViewItemClick, which moves the highlight flag, refreshes the affected rows
 * and reports the chosen path to the FontSelectListener. selectFont marks a path as chosen ahead
 * of display without notifying the view.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;

public class FontListAdapter extends RecyclerView.Adapter implements OnViewItemClickListener {
    private Typeface[] typefaces;
    private String[] fontPaths;
    private boolean[] selectedStates;
    private Context context;

    static class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        OnViewItemClickListener clickListener;
        View rootView;

        FontViewHolder(View view, OnViewItemClickListener listener) {
            super(view);
            this.rootView = view;
            label = (TextView) view.findViewById(R.id.textView);
            clickListener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the row's current layout position, so the adapter can index its parallel
            // arrays directly.
            clickListener.onViewItemClick(view, getLayoutPosition());
        }
    }

    public FontListAdapter(Context context, String[] paths) {
        this.context = context;
        this.fontPaths = paths;
        typefaces = new Typeface[this.fontPaths.length];
        for (int i = 0; i < typefaces.length; i++) {
            // Every font is decoded here on the calling thread, so the cost grows with the list
            // length. A path with no matching asset makes createFromAsset throw, and the adapter
            // is then never built.
            typefaces[i] = Typeface.createFromAsset(context.getAssets(), this.fontPaths[i]);
        }
        // Holds one flag per font, indexed the same way as typefaces and fontPaths. Java already
        // fills a new boolean array with false, so the loop below only restates that.
        selectedStates = new boolean[typefaces.length];
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = false;
        }
    }

    @Override
    public int getItemCount() {
        return fontPaths != null ? fontPaths.length : 0;
    }

    /**
     * Inflates without attaching (false), because RecyclerView attaches rows itself. It also wires
     * the holder's click back to this adapter.
     */
    public FontViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_font_grid_view_item, parent, false);
        return new FontViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View view, int position) {
        // Clears only the first set flag and redraws that row. When one flag is set, as after any
        // click, this leaves only the new position highlighted. For example, with row 3 selected,
        // tapping row 7 sets flag 3 to false and redraws row 3, then sets flag 7 to true and
        // redraws row 7.
        for (int i = 0; i < selectedStates.length; i++) {
            if (selectedStates[i]) {
                selectedStates[i] = false;
                notifyItemChanged(i);
                break;
            }
        }

        selectedStates[position] = true;

        notifyItemChanged(position);
        if (listener != null) {
            listener.onFontSelected(fontPaths[position]);
        }
    }

    interface FontSelectListener {
        void onFontSelected(String path);
    }

    private FontSelectListener listener = null;

    public void setFontSelectListener(FontSelectListener listener) {
        this.listener = listener;
    }

    public void bindFont(FontViewHolder holder, int position) {
        // Guards against "no position" and against rows beyond the list.
        if (position == RecyclerView.NO_POSITION || position >= fontPaths.length) return;
        holder.label.setTypeface(typefaces[position]);
        holder.rootView.setSelected(selectedStates[position]);
    }

    /**
     * Marks every matching path as selected without clearing other flags or notifying the view, so
     * the change appears only when rows next bind. TextFontListView therefore calls it right after
     * construction. A path that is not in the list marks nothing.
     */
    public void selectFont(String fontPath) {
        for (int i = 0; i < fontPaths.length; i++) {
            if (fontPaths[i].equals(fontPath)) {
                selectedStates[i] = true;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }
}
