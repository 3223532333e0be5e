/*
 * Recycler adapter that shows one circular texture tile per drawable id and tracks the single
 * selected tile in a parallel flag array. A tap on a tile goes from the view holder's click
 * handler to onViewItemClick, which selects that position, redraws the list and reports the
 * texture id to the listener. Selecting by id through setSelectedTexture only updates the flags,
 * so the tiles show it the next time they are bound.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;

public class TextureAdapter extends RecyclerView.Adapter implements OnViewItemClickListener {
    private int[] textureIds;
    /**
     * One flag per entry of textureIds, at the same index; at most one is true.
     */
    private boolean[] selectedFlags;
    private TextureSelectListener selectListener;
    private Context context;

    public TextureAdapter(Context context, int[] textureIds) {
        this.context = context;
        this.textureIds = textureIds;

        // textureIds must be non-null here, since its length sizes the flags.
        selectedFlags = new boolean[this.textureIds.length];
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
    }

    @Override
    public int getItemCount() {
        return textureIds != null ? textureIds.length : 0;
    }

    public TextureViewHolder createTextureViewHolder(ViewGroup parent, int viewType) {
        TextureCircleView v = new TextureCircleView(context);
        return new TextureViewHolder (v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTexture((TextureViewHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View v, int position) {
        selectTexture(position);
    }

    public void bindTexture(TextureViewHolder vh, int position) {
        // Skips holders whose position is NO_POSITION or past the end of the array.
        if (position != RecyclerView.NO_POSITION && position < textureIds.length) {
            vh.setTexture(textureIds[position]);
            vh.circleView.setSelected(selectedFlags[position]);
        }
    }

    public void setTextureSelectListener(TextureSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextureViewHolder(parent, viewType);
    }

    public void clearSelection() {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Resets every flag and then sets the one at position, so any earlier selection is dropped;
     * position must lie within the array. Example: selecting 3 after 1 leaves only index 3 set.
     */
    public void selectTexture(int position) {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
        selectedFlags[position] = true;
        notifyDataSetChanged();

        if (selectListener != null) {
            selectListener.onTextureSelected(textureIds[position]);
        }
    }

    // Marks the given texture as selected without refreshing the list.
    public void setSelectedTexture(int textureId) {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }

        // Picks the first matching id; an id that is not in the array leaves nothing selected.
        for (int i = 0; i < textureIds.length; i++) {
            if (textureId == textureIds[i]) {
                selectedFlags[i] = true;
                break;
            }
        }
    }

    static class TextureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextureCircleView circleView;
        OnViewItemClickListener listener;

        public TextureViewHolder(View v, OnViewItemClickListener listener) {
            super(v);
            circleView = (TextureCircleView) v;
            this.listener = listener;
            v.setOnClickListener(this);
        }

        public void setTexture(int textureId) {
            circleView.setTextureId(textureId);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the tile's position as currently laid out, which the adapter
            // then passes to selectTexture.
            listener.onViewItemClick(circleView, getLayoutPosition());
        }
    }
}
