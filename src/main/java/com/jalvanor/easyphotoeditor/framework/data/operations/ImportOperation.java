/*
 * Decodes an image file and turns it upright according to its EXIF orientation: at full size in
 * apply, or downsampled for a preview in decodeScaled. Both methods build two matrices from the
 * EXIF rotation and flip. A forward matrix gives the output size, and an inverse matrix on the
 * unit square gives the source corners. Both go to applyTransform, which starts ImageNative's
 * asynchronous crop. If forward is the identity, the decoded bitmap goes straight to the handler.
 */
package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;

import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.framework.util.ExifUtil;

import java.io.File;

public class ImportOperation extends ImageOperation {
    File file;
    public int width, height, maxWidth, maxHeight;

    public ImportOperation(File file, int width, int height, int maxWidth, int maxHeight) {
        this.file = file;
        this.width = width;
        this.height = height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Returns the smallest power of two that brings both dimensions to or under the limits. For
     * example, 4000x3000 with limits of 1000x1000 tries 1, then 2, then 4, and returns 4, which
     * gives 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The output size is the bounding box of the forward-mapped rect, truncated to ints. The four
     * corners come from mapping the unit square through inverse. The original is handed over with
     * recycle set.
     */
    public static void applyTransform(ImageNative imageNative, Bitmap original, Matrix inverse, Matrix forward, Handler handler) {
        RectF originalRect = new RectF(0, 0, original.getWidth(), original.getHeight());
        RectF transformedRect = new RectF();
        forward.mapRect(transformedRect, originalRect);

        float[] appliedPoints = new float[8];
        float[] unitSquare = new float[]{0, 0, 1, 0, 1, 1, 0, 1};
        inverse.mapPoints(appliedPoints, unitSquare);

        imageNative.cropBitmapAsync(original, appliedPoints, (int) transformedRect.width(), (int) transformedRect.height(), handler, true);
    }

    @Override
    public int getTitleResId() {
        return R.string.import_original_image;
    }

    @Override
    public void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle) {
        Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
        Uri uri = Uri.fromFile(file);
        int orientation = ExifUtil.getExifOrientation(PEApp.appContext, uri);
        int rotation = ExifUtil.getRotationDegrees(orientation);
        int flip = ExifUtil.getFlipScale(orientation);

        // compute transform matrix
        Matrix forward = new Matrix();
        Matrix inverse = new Matrix();
        // Forward needs only the size of the mapped rect, so it rotates about the origin. Inverse
        // rotates about the unit square's center. For example, with 90 degrees, the unit corner
        // (0,0) maps to (0,1).
        if (rotation != 0) {
            forward.preRotate(rotation);
            inverse.preRotate(-rotation, 0.5f, 0.5f);
        }
        // A flip value other than 1 mirrors x. With no rotation, a flip of -1 sends unit corner
        // (0,0) to (1,0).
        if (flip != 1) {
            forward.postScale(flip, 1);
            inverse.preScale(flip, 1, 0.5f, 0.5f);
        }

        // In apply, forward is the identity only when there is no rotation and no flip.
        if (!forward.isIdentity()) {
            applyTransform(imageNative, original, inverse, forward, handler);
        } else {
            sendResult(original, handler);
        }
    }


    public void decodeScaled(ImageNative imageNative, Handler handler, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The stored file size stands in for a bounds-only decode, because calculateInSampleSize
        // reads these out fields. They must match the file for the sampling to fit.
        options.outWidth = width;
        options.outHeight = height;
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap preview = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // get image meta
        Uri uri = Uri.fromFile(file);

        int orientation = ExifUtil.getExifOrientation(PEApp.appContext, uri);
        int rotation = ExifUtil.getRotationDegrees(orientation);
        int flip = ExifUtil.getFlipScale(orientation);
        // The scale fits the sampled width to maxWidth. For example, width 4000, inSampleSize 4
        // and maxWidth 800 give 800/1000 = 0.8. It goes only into forward, so it changes the
        // output size and not the corners.
        float scale = maxWidth / ((float) width / options.inSampleSize);

        // compute transform matrix
        Matrix forward = new Matrix();
        Matrix inverse = new Matrix();
        if (rotation != 0) {
            forward.preRotate(rotation);
            inverse.preRotate(-rotation, 0.5f, 0.5f);
        }
        if (flip != 1) {
            forward.postScale(flip * scale, scale);
            inverse.preScale(flip, 1, 0.5f, 0.5f);
        } else {
            forward.postScale(scale, scale);
        }

        // Because forward also carries the scale, the crop runs for an upright image too whenever
        // the scale is not 1.
        if (!forward.isIdentity()) {
            applyTransform(imageNative, preview, inverse, forward, handler);
        } else {
            sendResult(preview, handler);
        }
    }
}
