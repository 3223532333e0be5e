package com.jalvanor.easyphotoeditor.framework.gpu_filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.FilterGroup;

/**
 * Shows an image through a filter group, scaled to fit and centred on the background colour. The
 * preview is rendered from a copy at most PREVIEW_MAX_SIZE on its longer side; getResultBitmap
 * renders the full-size image.
 */
public class GPUImageView extends View {
    private static final int PREVIEW_MAX_SIZE = 1024;

    private Bitmap image;
    private Bitmap preview;
    private Bitmap rendered;
    private FilterGroup filterGroup;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Channels are 0..255.
     */
    public void setBackgroundColor(int red, int green, int blue) {
        setBackgroundColor(Color.rgb(red, green, blue));
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        float scale = (float) PREVIEW_MAX_SIZE / Math.max(width, height);
        preview = scale < 1 ? Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true) : bitmap;
        requestRender();
    }

    public void setFilter(FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
        requestRender();
    }

    /**
     * Renders the preview again with the filters' current values. Until an image is set there is
     * nothing to render; without a filter group the image is shown as it is.
     */
    public void requestRender() {
        if (preview == null) {
            return;
        }
        rendered = filterGroup != null ? filterGroup.render(preview) : preview;
        invalidate();
    }

    /**
     * Returns a new bitmap of the image at its full size with the filter group applied.
     */
    public Bitmap getResultBitmap() {
        return filterGroup.render(image);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rendered == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / rendered.getWidth(), (float) getHeight() / rendered.getHeight());
        float width = rendered.getWidth() * scale, height = rendered.getHeight() * scale;
        drawRect.set((getWidth() - width) / 2f, (getHeight() - height) / 2f,
                (getWidth() + width) / 2f, (getHeight() + height) / 2f);
        canvas.drawBitmap(rendered, null, drawRect, paint);
    }
}
