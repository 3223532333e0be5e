/*
 * Drives the horizontal strip of category icons and keeps at most one of them marked as selected.
 * The selected array runs parallel to iconIds. selectItem clears it, sets one entry and rebinds
 * every row, and bindIcon applies each entry to its ImageTabBarItem through setSelected. A tap
 * goes from the holder's onClick to onViewItemClick, which selects the tab first and only then
 * notifies the outer OnViewItemClickListener.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.image_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;

public class ImageTabAdapter extends RecyclerView.Adapter implements OnViewItemClickListener {
    private Context context;
    private int[] iconIds;
    private boolean[] selected;
    private OnViewItemClickListener listener;

    public ImageTabAdapter(Context context, int[] iconIds) {
        this.context = context;
        this.iconIds = iconIds;
        // The array is sized from iconIds, so the constructor needs a non-null array. Every entry
        // starts false, so no tab is highlighted until selectItem runs.
        selected = new boolean[this.iconIds.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    @Override
    public int getItemCount() {
        return iconIds != null ? iconIds.length : 0;
    }

    public ImageTabViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, so ImageTabBarItem sets its own layout
        // params.
        return new ImageTabViewHolder(new ImageTabBarItem(context), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIcon((ImageTabViewHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View view, int position) {
        // Selecting before notifying updates the highlight even when no listener is set.
        selectItem(position);
        if (listener != null) {
            listener.onViewItemClick(view, position);
        }
    }

    public void setListener(OnViewItemClickListener listener) {
        this.listener = listener;
    }

    public void bindIcon(ImageTabViewHolder imageViewHolder, int iconIndex) {
        // skip positions that are unset or past the end of the list
        if (iconIndex != RecyclerView.NO_POSITION && iconIndex < iconIds.length) {
            Glide.with(context)
                    .load(iconIds[iconIndex])
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageViewHolder.getImageView());
            // Each bind applies the stored flag, so a recycled row never keeps the highlight of
            // the tab it showed before.
            imageViewHolder.item.setSelected(selected[iconIndex]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    static class ImageTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageTabBarItem item;
        OnViewItemClickListener listener;

        ImageTabViewHolder(View itemView, OnViewItemClickListener listener) {
            super(itemView);
            item = (ImageTabBarItem) itemView;
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Uses the layout position, the index as currently drawn.
            listener.onViewItemClick(v, getLayoutPosition());
        }

        public ImageView getImageView() {
            return item.getImageView();
        }
    }

    public void selectItem(int pos) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        // pos must lie in 0..length-1, or this throws ArrayIndexOutOfBoundsException.
        // notifyDataSetChanged then rebinds every row; with 5 tabs, selecting 3 after 1 redraws
        // both the old and the new highlight.
        selected[pos] = true;
        notifyDataSetChanged();
    }
}
