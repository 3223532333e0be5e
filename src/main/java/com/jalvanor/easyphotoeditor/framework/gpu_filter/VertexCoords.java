package com.jalvanor.easyphotoeditor.framework.gpu_filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.FilterGroup;

/**
 * Renderer for an OffscreenBuffer: holds the image, runs it through the filter group and places
 * it in the output frame with its flips and scale type.
 */
public class VertexCoords {
    private final FilterGroup filterGroup;
    private boolean flipHorizontal, flipVertical;
    private Bitmap image;

    public VertexCoords(FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    /**
     * NORMAL is the only rotation, so only the flips are kept.
     */
    public void setRotation(FilterType rotation, boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /**
     * CENTER_INSIDE is the only scale type, and drawFrame always fits the image that way.
     */
    public void setScaleType(GpuFilterImage.ScaleType scaleType) {
    }

    /**
     * Keeps a copy of the bitmap to render from. With recycle set the given bitmap is freed here.
     */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Returns a new width x height bitmap holding the filtered image. When the frame has the
     * image's size and nothing is flipped, that is the filtered image itself.
     */
    Bitmap drawFrame(int width, int height) {
        Bitmap filtered = filterGroup.render(image);
        int imageWidth = filtered.getWidth();
        int imageHeight = filtered.getHeight();
        if (imageWidth == width && imageHeight == height && !flipHorizontal && !flipVertical) {
            return filtered;
        }
        float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(flipHorizontal ? -scale : scale, flipVertical ? -scale : scale,
                imageWidth / 2f, imageHeight / 2f);
        matrix.postTranslate((width - imageWidth) / 2f, (height - imageHeight) / 2f);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawBitmap(filtered, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        filtered.recycle();
        return frame;
    }

    public void release() {
        image.recycle();
        image = null;
    }
}
