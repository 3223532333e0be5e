package com.jalvanor.easyphotoeditor.framework.nativejni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * Crops and blends bitmaps for the editing steps. Every bitmap it returns is a new, mutable
 * ARGB_8888 bitmap; the input is recycled only when asked.
 */
public class ImageNative {
    private ImageGLSurfaceView surfaceView;

    public ImageNative() {
    }

    public ImageNative(ImageGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setSurfaceView(ImageGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * points holds the four crop corners (top-left, top-right, bottom-right, bottom-left) as
     * fractions of src; the quad is mapped corner to corner onto a width x height bitmap.
     */
    public Bitmap cropBitmap(Bitmap src, float[] points, int width, int height, boolean recycle) {
        float[] srcPoints = new float[8];
        for (int i = 0; i < 8; i += 2) {
            srcPoints[i] = points[i] * src.getWidth();
            srcPoints[i + 1] = points[i + 1] * src.getHeight();
        }
        float[] dstPoints = new float[]{0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle) {
            src.recycle();
        }
        return result;
    }

    /**
     * corners place the overlay's four corners (top-left, top-right, bottom-right, bottom-left) on
     * base in -1..1, where (-1,-1) is base's top-left and (1,1) its bottom-right. recycle applies to
     * base only; the overlay is left as it is.
     */
    public Bitmap blendBitmap(Bitmap base, Bitmap overlay, float[] corners, boolean recycle) {
        int width = base.getWidth();
        int height = base.getHeight();
        float[] dstPoints = new float[8];
        for (int i = 0; i < 8; i += 2) {
            dstPoints[i] = (corners[i] + 1) / 2 * width;
            dstPoints[i + 1] = (corners[i + 1] + 1) / 2 * height;
        }
        float[] srcPoints = new float[]{0, 0, overlay.getWidth(), 0, overlay.getWidth(), overlay.getHeight(), 0, overlay.getHeight()};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);

        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(overlay, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        if (recycle) {
            base.recycle();
        }
        return result;
    }

    /**
     * Runs cropBitmap on a new thread and sends the result to handler as Message.obj.
     */
    public void cropBitmapAsync(final Bitmap src, final float[] points, final int width, final int height, final Handler handler, final boolean recycle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(0, cropBitmap(src, points, width, height, recycle)).sendToTarget();
            }
        }).start();
    }

    /**
     * Runs blendBitmap on a new thread and sends the result to handler as Message.obj.
     */
    public void blendBitmapAsync(final Bitmap base, final Bitmap overlay, final float[] corners, final Handler handler, final boolean recycle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(0, blendBitmap(base, overlay, corners, recycle)).sendToTarget();
            }
        }).start();
    }
}
