/*
 * Pairs a bitmap with a string key; the key becomes the fetcher id that Glide caches results
 * under.
 */
package com.jalvanor.easyphotoeditor.framework.data.glide;

import android.graphics.Bitmap;

public class BitmapModel {
    final String key;
    final Bitmap bitmap;

    public BitmapModel(String key, Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
    }

    public String getKey() {
        return key;
    }
}
