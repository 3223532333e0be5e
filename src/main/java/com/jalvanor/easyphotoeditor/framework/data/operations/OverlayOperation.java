/*
 * Blends an overlay image onto a bitmap at a placed quadrilateral. apply asks PEApp.dataStore to
 * load the overlay asynchronously, passing an OverlayCallback that holds the base bitmap, handler
 * and recycle flag. When the load finishes, applyOverlay maps the target quad into the base
 * bitmap's pixel space and converts it to clip coordinates. It then starts ImageNative's
 * asynchronous blend.
 */
package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.data.cache.BitmapCache;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

public class OverlayOperation extends ImageOperation {
    public String overlayPath;
    private float[] overlayPoints, targetPoints;

    public OverlayOperation(String path, float[] overlay, float[] target) {
        overlayPath = path;
        overlayPoints = overlay.clone();
        targetPoints = target.clone();
    }

    /**
     * Static, so the callback carries every argument applyOverlay needs. The bitmap it receives is
     * the overlay, and the stored bitmap is the base.
     */
    private static class OverlayCallback implements BitmapCache.OnBitmapLoadedListener {
        ImageNative nativeImage;
        OverlayOperation operation;
        Handler handler;
        Bitmap bitmap;
        boolean recycle;

        OverlayCallback(ImageNative imageNative, OverlayOperation operation, Handler handler, Bitmap bitmap, boolean recycle) {
            this.nativeImage = imageNative;
            this.operation = operation;
            this.bitmap = bitmap;
            this.handler = handler;
            this.recycle = recycle;
        }

        @Override
        public void onBitmapLoaded(Bitmap overlay) {
            operation.applyOverlay(nativeImage, overlay, handler, bitmap, recycle);
        }
    }

    private void applyOverlay(ImageNative imageNative, Bitmap overlay, Handler handler, Bitmap bitmap, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] originalRect = new float[]{0, 0, width, 0, width, height, 0, height};
        Matrix coordsMatrix = new Matrix();
        // overlayPoints are paired with the bitmap's corners, so targetPoints given in the same
        // frame become pixel positions.
        coordsMatrix.setPolyToPoly(overlayPoints, 0, originalRect, 0, 4);
        float[] pointsOrigin = new float[8];
        coordsMatrix.mapPoints(pointsOrigin, targetPoints);

        // convert points into range of [-1, 1]
        float[] clipCoord = new float[]{-1, -1, 1, -1, 1, 1, -1, 1};
        Matrix m = new Matrix();
        m.setPolyToPoly(originalRect, 0, clipCoord, 0, 4);
        float[] blendCoord = new float[8];
        m.mapPoints(blendCoord, pointsOrigin);
        imageNative.blendBitmapAsync(bitmap, overlay, blendCoord, handler, recycle);
    }

    @Override
    public int getTitleResId() {
        return R.string.apply_overlay;
    }

    @Override
    public void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle) {
        OverlayCallback callback = new OverlayCallback(imageNative, this, handler, bitmap, recycle);
        PEApp.dataStore.loadBitmapAsync(overlayPath, callback);
    }
}
