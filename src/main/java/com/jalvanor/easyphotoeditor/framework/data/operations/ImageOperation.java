/*
 * Base for one edit step: a subclass supplies a title string resource and apply. The result is
 * delivered by sendResult as a handler message whose obj is the bitmap.
 */
package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

public abstract class ImageOperation {
    public void sendResult(Bitmap result, Handler handler) {
        Message message = handler.obtainMessage();
        message.obj = result;
        handler.sendMessage(message);
    }

    public abstract int getTitleResId();

    public abstract void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle);
}
