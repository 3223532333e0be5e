package com.jalvanor.easyphotoeditor.framework.loader;

import android.graphics.Bitmap;

/**
 * Result of ImageLoader.loadBitmap, called on the main thread.
 */
public interface LoadCallback {
    /**
     * @param bitmap       the downsampled picture, turned upright
     * @param info         the picture's full upright size
     * @param sourceUri      the source uri the app was given, as a string
     * @param tempPath     path of the copy file the bitmap was decoded from
     * @param inSampleSize the power-of-two sample size used for decoding
     * @param rotateDegree the clockwise EXIF rotation that was applied
     */
    void onBitmapLoaded(Bitmap bitmap, ImageInfo info, String sourceUri, String tempPath, int inSampleSize, int rotateDegree);

    /**
     * The source could not be read or decoded.
     */
    void onFailure(Exception ex);
}
