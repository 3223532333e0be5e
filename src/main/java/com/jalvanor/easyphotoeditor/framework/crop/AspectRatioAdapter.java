/*
 * Feeds a RecyclerView with AspectRatio entries and tracks which one is chosen. setRatios must run
 * before any bind or click, because it creates the selected array that bindRatio and selectRatio
 * read. A tap on a row reaches the holder's onClick, which passes the layout position back to the
 * adapter. The adapter then marks that index as the single selection, redraws every row and
 * reports the ratio to the optional listener. Bound labels use the accent colour when selected and
 * the main text colour otherwise.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;

import java.util.ArrayList;

public class AspectRatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnViewItemClickListener {
    private ArrayList<AspectRatio> ratios;
    /**
     * Indexed in parallel with ratios and rebuilt in setRatios. It holds at most one true entry as
     * long as selection goes through selectRatio.
     */
    private boolean[] selected;
    private Context context;
    private RatioSelectListener listener = null;
    private int normalTextColor;
    private int selectedTextColor;

    public AspectRatioAdapter(final Context context) {
        this.context = context;
        normalTextColor = ContextCompat.getColor(context, R.color.mainTextColor);
        selectedTextColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setRatios runs, so the list stays empty until data arrives.
        return ratios != null ? ratios.size() : 0;
    }

    public RatioViewHolder createRatioViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_ratio_select_grid_item_view, parent, false);
        return new RatioViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRatio((RatioViewHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View v, int position) {
        selectRatio(position);
        if (listener != null) {
            listener.onRatioSelected(this.ratios.get(position));
        }
    }

    public void setRatioSelectListener(final RatioSelectListener listener) {
        this.listener = listener;
    }

    public void bindRatio(final RatioViewHolder holder, final int position) {
        // Ignores "no position" and positions past the list.
        if (position == RecyclerView.NO_POSITION || position >= ratios.size()) {
            return;
        }
        holder.aspectRatioView.setAspectRatio(this.ratios.get(position));
        holder.label.setText(this.ratios.get(position).getName());
        holder.aspectRatioView.setSelected(selected[position]);
        if (selected[position]) {
            holder.label.setTextColor(selectedTextColor);
        } else {
            holder.label.setTextColor(normalTextColor);
        }
    }

    public void setRatios(final ArrayList<AspectRatio> ratios) {
        this.ratios = ratios;
        // The array length matches the new list so indices line up. Every entry starts unselected,
        // which discards any earlier selection.
        this.selected = new boolean[this.ratios.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRatioViewHolder(parent, viewType);
    }

    public void selectRatio(int position) {
        // Clears only the first true entry found, which is enough because selection is kept to one
        // index. The new index is then set even if it was already selected.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selected[i] = false;
                break;
            }
        }
        selected[position] = true;
        // A full refresh rebinds every row, so both the old and the new selection repaint.
        notifyDataSetChanged();
    }

    static class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AspectRatioView aspectRatioView;
        TextView label;
        View itemView;
        OnViewItemClickListener listener;

        RatioViewHolder(View itemView, OnViewItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.itemView = itemView;
            aspectRatioView = (AspectRatioView) itemView.findViewById(R.id.aspectRatioView);
            label = (TextView) itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the position as currently laid out straight to the adapter, which uses it to
            // index both ratios and selected.
            listener.onViewItemClick(v, getLayoutPosition());
        }
    }

    interface RatioSelectListener {
        void onRatioSelected(AspectRatio selectedRatio);
    }
}
