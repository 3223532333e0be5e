/*
 * Hands the bitmap already held by a BitmapModel to Glide as a pooled resource, so nothing is
 * actually decoded.
 */
package com.jalvanor.easyphotoeditor.framework.data.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BitmapResourceDecoder implements ResourceDecoder<BitmapModel, Bitmap> {
    private final Context context;

    public BitmapResourceDecoder(Context context) {
        this.context = context;
    }

    @Override
    public Resource<Bitmap> decode(BitmapModel model, int width, int height) {
        BitmapPool pool = Glide.get(context).getBitmapPool();
        return BitmapResource.obtain(model.bitmap, pool);
    }

    @Override
    public String getId() {
        return "com.example.MyImageGenerator";
    }
}
