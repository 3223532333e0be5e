package com.jalvanor.easyphotoeditor.framework.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** Runs image cache work off the main thread. */
public class BitmapCache {

  /**
   * Null until CacheInitTask has run in the background; the synchronous methods below wait for it
   * through awaitDiskCache.
   */
  private ImageCache diskCache = null;

  /** Counted down by CacheInitTask once diskCache is set. */
  private final CountDownLatch diskCacheSet = new CountDownLatch(1);

  /** Waits for the disk cache to open; dropped once it has been called. */
  private OnBitmapLoadedListener onBitmapLoadedListener = null;

  /** Set on the main thread by CacheInitTask once diskCache is open. */
  private boolean cacheOpen = false;

  public BitmapCache(Context context) {
    initCache(context);
  }

  private void initCache(Context ctx) {
    // The string is the cache directory name; CacheInitTask reads it as params[0].
    new CacheInitTask(ctx).execute("AcmeImageTmp");
  }

  /**
   * The listener is called once, on the main thread with a null bitmap, when the disk cache is
   * open. The call is always posted, never made inside this method.
   */
  public void setOnBitmapLoadedListener(OnBitmapLoadedListener listener) {
    onBitmapLoadedListener = listener;
    if (cacheOpen) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          notifyCacheOpen();
        }
      });
    }
  }

  private void notifyCacheOpen() {
    if (onBitmapLoadedListener != null) {
      OnBitmapLoadedListener listener = onBitmapLoadedListener;
      onBitmapLoadedListener = null;
      listener.onBitmapLoaded(null);
    }
  }

  /** Waits until CacheInitTask has opened the disk cache, then returns it. */
  private ImageCache awaitDiskCache() {
    try {
      diskCacheSet.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return diskCache;
  }

  public Bitmap getBitmap(String filename) {
    return awaitDiskCache().getBitmap(filename);
  }

  /**
   * The listener is called on the main thread with a null bitmap once clearing ends; a null
   * listener is skipped.
   */
  public void clearAsync(OnBitmapLoadedListener listener) {
    new CacheClearTask(listener).execute();
  }

  public void saveBitmapAsync(String filename, Bitmap bitmap) {
    // Argument order matters: BitmapSaveTask casts params[0] to String and params[1] to Bitmap.
    new BitmapSaveTask().execute(filename, bitmap);
  }

  public void loadBitmapAsync(String filename, OnBitmapLoadedListener listener) {
    // The listener receives the loaded bitmap on the main thread through onPostExecute; a null
    // listener is skipped.
    new BitmapLoadTask(listener).execute(filename);
  }

  public void removeBitmap(String filename) {
    awaitDiskCache().remove(filename);
  }

  public void putBitmap(String filename, Bitmap bitmap) {
    awaitDiskCache().putBitmap(filename, bitmap);
  }

  private class BitmapSaveTask extends AsyncTask<Object, Integer, Void> {
    protected Void saveBitmap(Object... params) {
      String filename = (String) params[0];
      Bitmap bitmap = (Bitmap) params[1];
      diskCache.saveBitmap(filename, bitmap);
      return null;
    }

    protected Void doInBackground(Object... params) {
      return saveBitmap(params);
    }
  }

  private class CacheClearTask extends AsyncTask<Void, Integer, Void> {
    OnBitmapLoadedListener listener = null;

    CacheClearTask(OnBitmapLoadedListener listener) {
      this.listener = listener;
    }

    protected Void clearCache(Void... params) {
      diskCache.clear();
      return null;
    }

    protected void notifyCleared(Void result) {
      if (listener != null) {
        // Reuses the load callback, so here null means clearing finished, not a missing image.
        listener.onBitmapLoaded(null);
      }
    }

    protected Void doInBackground(Void... params) {
      return clearCache(params);
    }

    protected void onPostExecute(Void result) {
      notifyCleared(result);
    }
  }

  private class CacheInitTask extends AsyncTask<Object, Integer, Void> {
    Context context;

    CacheInitTask(Context context) {
      this.context = context;
    }

    protected Void initDiskCache(Object... params) {
      String directory = (String) params[0];
      ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(context, directory);
      diskCache = ImageCache.open(cacheParams);
      diskCacheSet.countDown();
      return null;
    }

    protected Void doInBackground(Object... params) {
      return initDiskCache(params);
    }

    protected void onPostExecute(Void result) {
      cacheOpen = true;
      notifyCacheOpen();
    }
  }

  /**
   * Called on the main thread after the background work has finished.
   */
  public interface OnBitmapLoadedListener {
    void onBitmapLoaded(Bitmap bitmap);
  }

  private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
    OnBitmapLoadedListener listener = null;

    BitmapLoadTask(OnBitmapLoadedListener listener) {
      this.listener = listener;
    }

    protected Bitmap loadBitmap(String... params) {
      String filename = params[0];
      return diskCache.loadBitmap(filename);
    }

    protected void deliverBitmap(Bitmap result) {
      if (listener != null) {
        listener.onBitmapLoaded(result);
      }
    }

    protected Bitmap doInBackground(String... params) {
      return loadBitmap(params);
    }

    protected void onPostExecute(Bitmap result) {
      deliverBitmap(result);
    }
  }
}
