/*
 * Applies a CGE multi-effect filter config at a given intensity to a bitmap and sends the filtered
 * bitmap to the handler.
 */
package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.os.Handler;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

import org.wysaid.nativePort.CGENativeLibrary;

public class FilterOperation extends ImageOperation {
    String filterConfig;
    float intensity;

    public FilterOperation(String filterConfig, float intensity) {
        this.filterConfig = filterConfig;
        this.intensity = intensity;
    }

    @Override
    public int getTitleResId() {
        return R.string.apply_filter;
    }

    @Override
    public void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle) {
        // With recycle set, the write-back variant is used and the input bitmap itself is sent on.
        // Otherwise the bitmap that filterImage_MultipleEffects returns is sent.
        if (recycle) {
            CGENativeLibrary.filterImage_MultipleEffectsWriteBack(bitmap, filterConfig, intensity);
            sendResult(bitmap, handler);
        } else {
            Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(bitmap, filterConfig, intensity);
            sendResult(result, handler);
        }
    }
}
