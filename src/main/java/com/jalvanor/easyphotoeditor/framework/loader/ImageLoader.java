package com.jalvanor.easyphotoeditor.framework.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.jalvanor.easyphotoeditor.framework.data.operations.ImportOperation;
import com.jalvanor.easyphotoeditor.framework.util.ExifUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a picture for editing: copies it into a file of the app, decodes it downsampled and turns
 * it upright, the same way ImportOperation.decodeScaled replays the import from that file.
 */
public class ImageLoader {

    /**
     * The preview size limit for both sides: the longer side of the screen, so the preview has at
     * least as many pixels as the screen shows in either orientation.
     */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * On a worker thread copies source to the file of the copy uri (overwriting it), decodes that
     * file with the power-of-two sample size that fits maxWidth x maxHeight, and applies its EXIF
     * rotation and flip. The callback runs on the main thread.
     */
    public static void loadBitmap(Context context, final Uri source, final Uri copy, final int maxWidth, final int maxHeight, final LoadCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File copyFile = new File(copy.getPath());
                    copyToFile(appContext, source, copyFile);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(copyFile.getAbsolutePath(), options);
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        throw new IOException("Not a picture: " + source);
                    }
                    int width = options.outWidth;
                    int height = options.outHeight;

                    final int inSampleSize = ImportOperation.calculateInSampleSize(options, maxWidth, maxHeight);
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    Bitmap decoded = BitmapFactory.decodeFile(copyFile.getAbsolutePath(), options);
                    if (decoded == null) {
                        throw new IOException("Cannot decode: " + source);
                    }

                    int orientation = ExifUtil.getExifOrientation(appContext, copy);
                    final int rotation = ExifUtil.getRotationDegrees(orientation);
                    int flip = ExifUtil.getFlipScale(orientation);
                    // Rotate first, then flip, as ImportOperation does.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    matrix.postScale(flip, 1);
                    final Bitmap upright;
                    if (matrix.isIdentity()) {
                        upright = decoded;
                    } else {
                        upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                        decoded.recycle();
                    }

                    final ImageInfo info = rotation % 180 == 0 ? new ImageInfo(width, height) : new ImageInfo(height, width);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(upright, info, source.toString(), copyFile.getAbsolutePath(), inSampleSize, rotation);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static void copyToFile(Context context, Uri source, File target) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open: " + source);
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
