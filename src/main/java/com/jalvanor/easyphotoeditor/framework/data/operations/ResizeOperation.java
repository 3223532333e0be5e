package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.os.Handler;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

/**
 * Scales the bitmap to a fixed size, such as the export size chosen on the save screen.
 */
public class ResizeOperation extends ImageOperation {
    private int width, height;

    public ResizeOperation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getTitleResId() {
        return R.string.resize_image;
    }

    @Override
    public void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle) {
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap hands back the input itself when it already has the size.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        sendResult(result, handler);
    }
}
