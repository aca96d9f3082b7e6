/*
 * Keeps sampled bitmaps on disk as JPEG files in a size-bounded LRU cache under the app cache
 * directory. One shared instance owns the cache and a thread pool: reads decode on the caller's
 * thread through BitmapDecoder, while writes are compressed and committed on a pool thread.
 * Lookups and stores must pass the same path string, because both derive the key from its hash.
 */
package com.velvoro.filter.soda.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.estsoft.turbojpegwrapper.TurboJpegEncoder;
import com.velvoro.filter.camera_common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapDiskCache {

  private static final String tag = "com.velvoro.filter.soda.a.b.b";
  public static BitmapDiskCache instance;
  private Context context;
  private DiskLruCache cache;
  private ExecutorService executor;

  public static BitmapDiskCache getInstance(Context appContext) {
    if (instance == null) {
      instance = new BitmapDiskCache(appContext);
    }
    return instance;
  }

  private BitmapDiskCache(Context context) {
    this.context = context;
    this.executor = Executors.newCachedThreadPool();
    try {
      File cacheDir = createCacheDir(context);
      // Version 18 with one value per entry; maxSize 1024 * 1024 * 10 = 10,485,760 bytes, past
      // which least recently used files are evicted. If opening throws, the cache field stays
      // null.
      this.cache = DiskLruCache.open(cacheDir, 18, 1, 1024 * 1024 * 10);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public Bitmap getBitmap(String url) {
    Bitmap bitmap = null;
    String key = hashKey(url);
    try {
      DiskLruCache.Value value = cache.get(key);
      if (value != null) {
        // Bounds are read first so decodeFile gets the sizes and outMimeType, which lets a JPEG
        // entry take the turbo path at sample size 1.
        File file = value.getFile(0);
        // read bounds only
        BitmapFactory.Options options = BitmapDecoder.readFileBounds(file.getPath());
        // apply full options
        options.inJustDecodeBounds = false;
        // read actual bitmap
        bitmap = BitmapDecoder.decodeFile(file.getPath(), options);
      }
    } catch (IOException ignore) {
    }
    return bitmap;
  }

  public void putBitmap(final Bitmap bitmap, final String url) {

    final String key = hashKey(url);
    executor.execute(() -> {
      // make cache
      DiskLruCache.Editor editor = null;
      try {
        editor = cache.edit(key);
        // edit returns null while another edit of the same key is open, so a second store of the
        // same path is skipped.
        if (editor == null) return;
        if (writeBitmap(bitmap, editor)) {
          cache.flush();
          editor.commit();
          Logger.debug(tag, "putBitmap: making cache for " + url + " is succeed");
        } else {
          editor.abort();
          Logger.info(tag, "putBitmap: making cache for " + url + " is failed");
        }
      } catch (Exception e) {
        Logger.error(tag, "putBitmap: caching failed for " + url, e);
        if (editor != null) {
          try {
            editor.abort();
          } catch (IOException ignore) {
          }
        }
      }
    });
  }

  private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) {
    ByteBuffer buffer;
    OutputStream os = null;
    try {
      // Quality 90, and only bytes 0 to limit of the backing array are written. True is returned
      // once the write finishes, even if the later close fails.
      buffer = TurboJpegEncoder.compress(bitmap, 90, true);
      File file = editor.getFile(0);
      os = new FileOutputStream(file);
      os.write(buffer.array(), 0, buffer.limit());
      return true;
    } catch (Exception e) {
      Logger.debug(tag, "writeBitmapToFile: " + e.getMessage());
      e.printStackTrace();
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          Logger.warn(tag, "writeBitmapToFile: os closing failed");
        }
      }
    }
    return false;
  }

  private File createCacheDir(Context context) {
    final File cacheDir = context.getCacheDir();
    return new File(cacheDir, "filter_cache");
  }

  /**
   * Hex of String.hashCode: "a" hashes to 97 and gives the key "61", so keys are at most eight hex
   * digits.
   */
  private String hashKey(String url) {
    return Integer.toHexString(url.hashCode());
  }
}
