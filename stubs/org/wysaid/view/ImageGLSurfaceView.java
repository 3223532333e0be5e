/*
 * Stand-in for the GPU filter engine's image view (org.wysaid ImageGLSurfaceView, a GL surface
 * backed by Android-native libraries). It is a plain view that filters on the CPU through the
 * CGENativeLibrary stand-in and draws the filtered bitmap fitted into itself. It has only the
 * members this app calls or overrides.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.nativePort.CGENativeLibrary;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a bitmap through a filter config at an intensity.
 */
public class ImageGLSurfaceView extends View {

    public enum DisplayMode {
        /**
         * The whole picture, scaled to fit with its aspect ratio kept, centred.
         */
        DISPLAY_ASPECT_FIT
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    protected int mViewWidth, mViewHeight;

    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    private Bitmap image;
    private Bitmap filtered;
    private String config = "";
    private float intensity = 1f;
    private final RectF viewport = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * DISPLAY_ASPECT_FIT is the only mode, and calcViewport always fits that way.
     */
    public void setDisplayMode(DisplayMode displayMode) {
    }

    /**
     * The picture is shown through the current config and intensity.
     */
    public void setImageBitmap(Bitmap bmp) {
        image = bmp;
        updateFiltered();
        calcViewport();
    }

    public void setFilterWithConfig(String config) {
        this.config = config;
        updateFiltered();
    }

    /**
     * 0 shows the picture as it is, 1 the full filter.
     */
    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
        updateFiltered();
    }

    private void updateFiltered() {
        if (image != null) {
            filtered = CGENativeLibrary.filterImage_MultipleEffects(image, config, intensity);
            invalidate();
        }
    }

    /**
     * Hands the callback a new bitmap: the picture at its full size through the current config
     * and intensity. Called at once, on the caller's thread.
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(CGENativeLibrary.filterImage_MultipleEffects(image, config, intensity));
    }

    /**
     * There is no render thread: the work runs at once, on the caller's thread.
     */
    public void queueEvent(Runnable runnable) {
        runnable.run();
    }

    /**
     * The callback runs each time the view is attached to its window, when a GL surface would be
     * created.
     */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.surfaceCreated();
        }
    }

    /**
     * There is no render thread to resume.
     */
    public void onResume() {
    }

    /**
     * There is no render thread to pause.
     */
    public void onPause() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onSurfaceChanged(null, w, h);
    }

    /**
     * Called with the view's new size; there is no GL context, so gl is null.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        calcViewport();
    }

    /**
     * Works out where the picture is drawn within mViewWidth x mViewHeight for the display mode.
     */
    protected void calcViewport() {
        if (image == null) {
            return;
        }
        // DISPLAY_ASPECT_FIT, the only mode
        float scale = Math.min((float) mViewWidth / image.getWidth(), (float) mViewHeight / image.getHeight());
        float width = image.getWidth() * scale, height = image.getHeight() * scale;
        viewport.set((mViewWidth - width) / 2f, (mViewHeight - height) / 2f,
                (mViewWidth + width) / 2f, (mViewHeight + height) / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (filtered != null) {
            canvas.drawBitmap(filtered, null, viewport, paint);
        }
    }
}
