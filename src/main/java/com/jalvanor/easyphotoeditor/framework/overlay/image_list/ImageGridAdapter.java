/*
 * Shows one category's sticker images as a grid of clickable cells and reports the tapped image's
 * resource id. Each cell is an ImageGridViewHolder whose image is loaded through Glide. A tap goes
 * from the holder's onClick to the adapter's onViewItemClick, which maps the position back into
 * imageIds and calls the StickerSelectListener if one is set. The listener is read on each click,
 * so it can be set or replaced at any time.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.image_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.framework.overlay.sticker.StickerSelectListener;

public class ImageGridAdapter extends RecyclerView.Adapter implements OnViewItemClickListener {
    private Context context;
    private int[] imageIds;
    private StickerSelectListener listener;

    public ImageGridAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getItemCount() {
        // A null id array gives an empty list rather than an exception.
        return this.imageIds != null ? imageIds.length : 0;
    }

    public ImageGridViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; the adapter passes
        // itself to the holder as its click callback.
        View view = inflater.inflate(R.layout.image_grid_view_item, parent, false);
        return new ImageGridViewHolder(view, this);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        bindEmpty((ImageGridViewHolder)holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadImage((ImageGridViewHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View view, int position) {
        if (listener != null) {
            // The position indexes the same imageIds array used by loadImage, so the id passed on
            // matches the image that was shown in that cell.
            listener.onStickerSelected(imageIds[position]);
        }
    }

    public void bindEmpty(ImageGridViewHolder imageViewHolder) {
    }

    public void loadImage(ImageGridViewHolder viewHolder, int imageIndex) {
        // skip positions that are unset or past the end of the list
        if (imageIndex != RecyclerView.NO_POSITION && imageIndex < imageIds.length) {
            Glide.with(context)
                    .load(imageIds[imageIndex])
                    .into(viewHolder.imageView);
        }
    }

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    static class ImageGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        OnViewItemClickListener listener;

        ImageGridViewHolder(View itemView, OnViewItemClickListener listener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes this row's adapter position so the adapter can look up the matching resource
            // id.
            listener.onViewItemClick(v, getAdapterPosition());
        }
    }
}
