/*
 * Writes a BitmapModel's bitmap to Glide's output stream as PNG and always returns true; PNG is
 * lossless, so the quality argument 0 has no effect.
 */
package com.jalvanor.easyphotoeditor.framework.data.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Encoder;

import java.io.OutputStream;

public class BitmapEncoder implements Encoder<BitmapModel> {
    @Override
    public boolean encode(BitmapModel data, OutputStream os) {
        data.bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
        return true;
    }

    @Override
    public String getId() {
        return "MyBitmapParamSourceEncoder";
    }
}
