/*
 * Configures Glide at startup: decoding prefers full 32-bit ARGB_8888, the memory cache is sized
 * from the heap limit, and BitmapModel is registered so that in-memory bitmaps can go through
 * Glide's loading path.
 */
package com.jalvanor.easyphotoeditor.framework.data.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

@SuppressWarnings("unused")
public class GlideConfigurationModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // A fifth of the heap limit, rounded to whole bytes; for example, a 256 MB limit gives
        // 53687091 bytes, about 51 MB of cache.
        int memoryCacheSize = Math.round(0.20f * Runtime.getRuntime().maxMemory());
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(BitmapModel.class, BitmapModel.class, new GlideModelLoader.GlideModelLoaderFactory());
    }
}
