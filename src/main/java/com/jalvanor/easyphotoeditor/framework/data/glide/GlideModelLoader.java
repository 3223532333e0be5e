/*
 * Lets Glide take a BitmapModel as its own data: the factory builds a loader whose fetcher returns
 * the model unchanged, and BitmapResourceDecoder then wraps the model's bitmap as the result.
 */
package com.jalvanor.easyphotoeditor.framework.data.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class GlideModelLoader implements ModelLoader<BitmapModel, BitmapModel> {
    @Override
    public DataFetcher<BitmapModel> getResourceFetcher(final BitmapModel model, int width, int height) {
        // Nothing is opened or read, so cleanup and cancel have no work to do; the id comes from
        // the model key, which Glide uses to tell cached results apart.
        return new DataFetcher<BitmapModel>() {
            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return model.getKey();
            }

            @Override
            public void cancel() {
            }

            @Override
            public BitmapModel loadData(Priority priority) {
                return model;
            }
        };
    }


    /**
     * The loader holds no state, so building a new one on each call is enough.
     */
    public static class GlideModelLoaderFactory implements ModelLoaderFactory<BitmapModel, BitmapModel> {
        @Override
        public void teardown() {

        }

        @Override
        public ModelLoader<BitmapModel, BitmapModel> build(Context context, GenericLoaderFactory factories) {
            return new GlideModelLoader();
        }
    }

}
