package com.jalvanor.easyphotoeditor.framework.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Two-level bitmap cache: an LRU in memory and one PNG file per key on disk. The memory level
 * relies on LruCache's own locking and disk reads and writes are serialized on diskLock, so the
 * cache can be used from several threads.
 */
public class ImageCache {

  /** Where the disk level lives and how large the memory level may grow. */
  public static class CacheParams {
    File diskCacheDir;
    /** In kilobytes, a quarter of the heap the VM may use. */
    int memCacheSize;

    /** folder is created under the app's cache folder. */
    public CacheParams(Context context, String folder) {
      diskCacheDir = new File(context.getCacheDir(), folder);
      memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
    }
  }

  private final LruCache<String, Bitmap> memoryCache;
  private final File diskCacheDir;
  private final Object diskLock = new Object();

  private ImageCache(CacheParams params) {
    diskCacheDir = params.diskCacheDir;
    diskCacheDir.mkdirs();
    memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
      }
    };
  }

  public static ImageCache open(CacheParams params) {
    return new ImageCache(params);
  }

  /** Writes the bitmap to memory and to disk. */
  public void putBitmap(String key, Bitmap bitmap) {
    memoryCache.put(key, bitmap);
    saveBitmap(key, bitmap);
  }

  /** Memory only; null when the key is not held in memory. */
  public Bitmap getBitmap(String key) {
    return memoryCache.get(key);
  }

  /** Memory first, then disk; null when neither has the key. */
  public Bitmap loadBitmap(String key) {
    Bitmap bitmap = memoryCache.get(key);
    if (bitmap != null) {
      return bitmap;
    }
    synchronized (diskLock) {
      File file = getFile(key);
      return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
  }

  /** Writes the bitmap to disk only. */
  public void saveBitmap(String key, Bitmap bitmap) {
    synchronized (diskLock) {
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(getFile(key));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /** Drops the memory copy only; the disk file stays for loadBitmap. */
  public void remove(String key) {
    memoryCache.remove(key);
  }

  /** Empties memory and disk. */
  public void clear() {
    memoryCache.evictAll();
    synchronized (diskLock) {
      File[] files = diskCacheDir.listFiles();
      if (files != null) {
        for (File file : files) {
          file.delete();
        }
      }
    }
  }

  private File getFile(String key) {
    return new File(diskCacheDir, key + ".png");
  }
}
