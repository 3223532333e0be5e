/*
 * Crops a bitmap to a quadrilateral, with optional flips, using ImageNative's asynchronous crop.
 * The constructor copies two quads: a source quad that stands for the bitmap's four corners, and a
 * target quad for the crop corners in the same frame. apply maps the target into pixel space and
 * converts it to unit-square coordinates with computeCropPoints. It then takes the output size
 * from the edge lengths. adjustSize repeats the size step on an ExportSize, so a planned export
 * can follow the crop.
 */
package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.save.ExportSize;

public class CropOperation extends ImageOperation {
    private float[] sourcePoints, targetPoints;
    private boolean flipHorizontal, flipVertical;

    public CropOperation(float[] sourcePoints, float[] targetPoints, boolean flipHorizontal, boolean flipVertical) {
        this.sourcePoints = sourcePoints.clone();
        this.targetPoints = targetPoints.clone();
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    @Override
    public int getTitleResId() {
        return R.string.crop_image;
    }

    @Override
    public void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] originalRect = new float[]{0, 0, width, 0, width, height, 0, height};
        Matrix coordsMatrix = new Matrix();
        // The source points are paired with the corners in the order top-left, top-right,
        // bottom-right, bottom-left, so a target point given in the source frame maps to a pixel
        // position.
        coordsMatrix.setPolyToPoly(sourcePoints, 0, originalRect, 0, 4);
        float[] pointsOrigin = new float[8];
        coordsMatrix.mapPoints(pointsOrigin, targetPoints);

        float[] appliedPoints = computeCropPoints(originalRect, pointsOrigin, flipHorizontal, flipVertical);

        // Width is the length of edge 0 to 1, and height is the length of edge 1 to 2. For
        // example, mapped corners (10,20), (110,20), (110,70) give 100 by 50.
        int croppedWidth = (int) Math.round(Math.sqrt(Math.pow(pointsOrigin[0] - pointsOrigin[2], 2) + Math.pow(pointsOrigin[1] - pointsOrigin[3], 2)));
        int croppedHeight = (int) Math.round(Math.sqrt(Math.pow(pointsOrigin[2] - pointsOrigin[4], 2) + Math.pow(pointsOrigin[3] - pointsOrigin[5], 2)));

        imageNative.cropBitmapAsync(bitmap, appliedPoints, croppedWidth, croppedHeight, handler, recycle);
    }

    /**
     * Updates exportSize in place with the cropped width and height at export resolution. The
     * points themselves are left unchanged.
     */
    public void adjustSize(ExportSize exportSize) {
        int width = exportSize.width;
        int height = exportSize.height;
        float[] originalRect = new float[]{0, 0, width, 0, width, height, 0, height};
        Matrix coordsMatrix = new Matrix();
        coordsMatrix.setPolyToPoly(sourcePoints, 0, originalRect, 0, 4);
        float[] pointsOrigin = new float[8];
        coordsMatrix.mapPoints(pointsOrigin, targetPoints);

        exportSize.width = (int) Math.round(Math.sqrt(Math.pow(pointsOrigin[0] - pointsOrigin[2], 2) + Math.pow(pointsOrigin[1] - pointsOrigin[3], 2)));
        exportSize.height = (int) Math.round(Math.sqrt(Math.pow(pointsOrigin[2] - pointsOrigin[4], 2) + Math.pow(pointsOrigin[3] - pointsOrigin[5], 2)));
    }

    /**
     * Expresses dst in the frame where src spans the unit square, then mirrors it about (0.5,0.5).
     * For example, with src the full 200x100 bitmap, the point (50,25) becomes (0.25,0.25), and a
     * horizontal flip turns it into (0.75,0.25).
     */
    public float[] computeCropPoints(float[] src, float[] dst, boolean flipHorizontal, boolean flipVertical) {
        float[] unitSquare = new float[]{0, 0, 1, 0, 1, 1, 0, 1};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, unitSquare, 0, 4);
        if (flipHorizontal) {
            matrix.postScale(-1, 1, 0.5f, 0.5f);
        }

        if (flipVertical) {
            matrix.postScale(1, -1, 0.5f, 0.5f);
        }
        float[] out = new float[8];
        matrix.mapPoints(out, dst);
        return out;
    }
}
