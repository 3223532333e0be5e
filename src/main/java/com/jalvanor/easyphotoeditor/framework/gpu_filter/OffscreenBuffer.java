package com.jalvanor.easyphotoeditor.framework.gpu_filter;

import android.graphics.Bitmap;

import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

/**
 * A width x height frame that its renderer draws into, read back with getBitmap.
 */
public class OffscreenBuffer {
    private final int width, height;
    private VertexCoords renderer;

    /**
     * Rendering on the CPU needs nothing from the native image the buffer belongs to.
     */
    public OffscreenBuffer(ImageNative imageNative, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(VertexCoords renderer) {
        this.renderer = renderer;
    }

    /**
     * Renders the frame and returns it as a new mutable bitmap. The renderer's image must be set.
     */
    public Bitmap getBitmap() {
        return renderer.drawFrame(width, height);
    }

    public void destroy() {
        renderer = null;
    }
}
