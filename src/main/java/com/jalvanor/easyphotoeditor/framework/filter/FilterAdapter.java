/*
 * Feeds a horizontal list with one thumbnail per filter name and tracks which single entry is
 * selected. setSourceBitmap starts a background task that center-crops the source to a square,
 * runs every filter through the native CGE library, and stores each result in PEApp.dataStore
 * under "filter_preview_" plus its index. Once the task finishes, previewReady is set and
 * onBindViewHolder reads the thumbnails back under the same keys. A click travels from the holder
 * to onViewItemClick, which updates the selection before it calls the outer listener.
 */
package com.jalvanor.easyphotoeditor.framework.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.framework.data.cache.BitmapCache;

import org.wysaid.nativePort.CGENativeLibrary;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> implements OnViewItemClickListener {

    private OnViewItemClickListener clickListener;
    private Context context;
    private String[] filterNames;
    private boolean[] selected;
    /**
     * Identifies the last source bitmap, so that setSourceBitmap can skip regenerating previews
     * for a bitmap it has already seen; it starts at 0.
     */
    private int lastBitmapHash = 0;
    /**
     * Set to false when a new render starts and to true in onPostExecute; while it is false, rows
     * are bound blank.
     */
    public boolean previewReady = false;

    public FilterAdapter(Context context,String[] filterNames) {
        this.context = context;
        this.filterNames = filterNames;
        selected = new boolean[filterNames.length];
        for(int i=0; i<selected.length; i++) {
            selected[i] = false;
        }
    }

    @Override
    public int getItemCount() {
        return filterNames != null ? filterNames.length : 0;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterPreviewView previewView = new FilterPreviewView(context);
        // The tile is built in code; it wraps its content in width and fills the list's height,
        // and the adapter itself is its click target.
        previewView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new FilterViewHolder(previewView, this);
    }

    public void setSourceBitmap(Bitmap scaledBitmap) {
        // Only a bitmap whose hashCode differs from the previous call starts a new render; the
        // immediate refresh blanks every row until the task finishes.
        if(scaledBitmap.hashCode() != lastBitmapHash) {
            previewReady = false;
            PreviewTask task = new PreviewTask(context, this, filterNames);
            task.execute(scaledBitmap);
            notifyDataSetChanged();
        }
        // Recorded in both branches, so a repeated call with the same bitmap is a no-op.
        lastBitmapHash = scaledBitmap.hashCode();
    }

    @Override
    public void onViewItemClick(View view, int position) {
        // The selection changes first, so the outer listener already sees the new state.
        selectItem(position);
        if(clickListener != null) clickListener.onViewItemClick(view, position);
    }

    public void setClickListener(OnViewItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class PreviewTask extends AsyncTask<Bitmap,Void,Void> {

        String[] filterNames;
        FilterAdapter adapter;
        int previewCount;
        int thumbnailSize;

        public PreviewTask(Context context, FilterAdapter adapter, String[] filterNames) {
            this.adapter = adapter;
            this.filterNames = filterNames;
            previewCount = filterNames.length <= 6 ? filterNames.length : 6;
            // The dimension resource is truncated to whole pixels and used for both sides of the
            // square thumbnail.
            thumbnailSize = (int)context.getResources().getDimension(R.dimen.filter_image_preview_width);
        }

        /**
         * Scales the source so that it covers the target and centres it, letting overflow fall
         * outside the canvas. Example: a 400x200 source into 100x100 gives scales 0.25 and 0.5;
         * the larger, 0.5, yields 200x100 drawn at dx=-50, dy=0, so 50 px is cropped from each
         * side. The arguments are height first, then width.
         */
        private Bitmap centerCrop(Bitmap sourceBitmap, int targetHeight, int targetWidth) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            float widthScale = targetWidth / (float)width;
            float heightScale = targetHeight / (float)height;
            float scale = Math.max(widthScale, heightScale);
            float resizedWidth = width * scale;
            float resizedHeight = height * scale;
            float dx = (targetWidth - resizedWidth) / 2f;
            float dy = (targetHeight - resizedHeight) / 2f;
            RectF rect = new RectF(dx,dy,(resizedWidth + dx),(resizedHeight + dy));
            Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, sourceBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(sourceBitmap, null, rect, null);
            return bitmap;
        }

        // Renders every filter onto a thumbnail and stores it under its preview key
        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            Bitmap source = bitmaps[0];
            Bitmap scaledBitmap = centerCrop(source, thumbnailSize,thumbnailSize);
            for(int i=0; i<filterNames.length; i++) {
                // The index i in the key must match the adapter position, because onBindViewHolder
                // rebuilds the same string from the position.
                Bitmap out = CGENativeLibrary.filterImage_MultipleEffects(scaledBitmap,filterNames[i],1.0f);
                String filterHash = "filter_preview_"+String.valueOf(i);
                PEApp.dataStore.putBitmap(filterHash,out);
            }
            return null;
        }

        /**
         * Runs on the main thread, so the flag change and the refresh happen on the same thread
         * that binds rows.
         */
        protected void onPostExecute(Void result) {
            adapter.previewReady = true;
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Guards against "no position" and indexes past the filter list.
        if(position == RecyclerView.NO_POSITION) return;
        if(position >= filterNames.length) return;
        if(previewReady) {
            String filterHash = "filter_preview_"+String.valueOf(position);
            holder.loadPreview(filterHash);
        } else {
            holder.previewView.setImageBitmap(null);
        }
        // Applied in both branches, so a blank row still shows whether it is selected.
        holder.previewView.setSelected(selected[position]);
    }

    /**
     * Clears every flag and redraws all rows at once.
     */
    public void clearSelection() {
        for(int i=0; i<selected.length; i++) {
            selected[i] = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Only one entry stays selected. Every flag is cleared, but only a previously selected row
     * other than position is redrawn. Example: flags [F,T,F] and position 2: row 1 is cleared and
     * redrawn, then row 2 is set and redrawn.
     */
    public void selectItem(int position) {
        for(int i=0; i<selected.length; i++) {
            if(selected[i] && i != position) {
                selected[i] = false;
                notifyItemChanged(i);
            } else {
                selected[i] = false;
            }
        }
        selected[position] = true;
        notifyItemChanged(position);
    }

    /**
     * Expects its item view to be a FilterPreviewView, which is cast on construction, and forwards
     * clicks with the current layout position.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BitmapCache.OnBitmapLoadedListener {

        FilterPreviewView previewView;
        OnViewItemClickListener clickListener;

        FilterViewHolder(View itemView, OnViewItemClickListener listener) {
            super(itemView);
            this.previewView = (FilterPreviewView)itemView;
            itemView.setOnClickListener(this);
            this.clickListener = listener;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            previewView.setImageBitmap(bitmap);
        }

        /**
         * Reads the thumbnail synchronously from the data store; on a miss, the view keeps
         * whatever image it already had.
         */
        public void loadPreview(String hash) {
            Bitmap bitmap = PEApp.dataStore.getBitmap(hash);
            if(bitmap != null) previewView.setImageBitmap(bitmap);
        }

        @Override
        public void onClick(View view) {
            clickListener.onViewItemClick(view, getLayoutPosition());
        }
    }
}
