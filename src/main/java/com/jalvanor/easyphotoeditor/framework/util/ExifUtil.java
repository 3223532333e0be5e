package com.jalvanor.easyphotoeditor.framework.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF orientation of a picture and splits it into a clockwise rotation followed by a
 * horizontal flip. Rotating by getRotationDegrees and then scaling x by getFlipScale turns each of
 * the eight EXIF orientations upright.
 */
public class ExifUtil {

    /**
     * The orientation tag of the picture, or ORIENTATION_NORMAL when it has none or cannot be
     * read. File uris are read by path; other uris through the content resolver, which needs
     * Android 7.0.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        InputStream in = null;
        try {
            ExifInterface exif;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                exif = new ExifInterface(in);
            } else {
                return ExifInterface.ORIENTATION_NORMAL;
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // ExifInterface reports a missing tag as ORIENTATION_UNDEFINED on newer systems.
            return orientation == ExifInterface.ORIENTATION_UNDEFINED ? ExifInterface.ORIENTATION_NORMAL : orientation;
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Clockwise rotation applied before the flip. The mirrored orientations share the rotation
     * of their unmirrored neighbours: transpose is 90 then flip, flip vertical is 180 then flip,
     * transverse is 270 then flip.
     */
    public static int getRotationDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * -1 for the mirrored orientations, whose rotated picture still needs a horizontal flip, and 1
     * for the others.
     */
    public static int getFlipScale(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return -1;
            default:
                return 1;
        }
    }
}
