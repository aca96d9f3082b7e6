/*
 * Loads bitmaps from assets, files and camera images, and scales large sources down by a
 * power-of-two sample size chosen from their bounds before decoding. Every decode goes through
 * BitmapDecoder, which takes the turbo JPEG path when the bounds show a JPEG. Asset paths ending
 * in jpg or jpeg also use BitmapDiskCache: a hit is decoded from the cached file, and a miss is
 * decoded from the asset and stored in the background. Limits for resolution and file size come
 * from integer resources read once when the class loads.
 */
package com.velvoro.filter.soda.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.Image;
import android.support.media.ExifInterface;

import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapLoader {

  private static final String TAG = "BitmapLoader";
  private static final int maxResolution;
  private static final int maxMemoryKb;
  private static final int maxFileKb;
  private static final String[] supportedExtensions = {"jpg", "png", "jpeg", "gif", "bmp", "webp"};

  static {
    maxResolution = App.getResInteger(R.integer.bitmap_filter_max_resolution);
    maxMemoryKb = App.getResInteger(R.integer.bitmap_support_max_memory_kb);
    maxFileKb = App.getResInteger(R.integer.bitmap_support_max_file_kb);
  }


  public static boolean isSupportedImage(String filepath) {

    // check extension
    if (!BitmapLoader.hasSupportedExtension(filepath)) return false;

    // file size
    long fileSize = BitmapLoader.fileSize(filepath);
    // Kilobytes here are 1000 bytes, so 2,500,000 bytes gives 2500. A missing file has length 0
    // and passes this check.
    int fileKb = (int)(fileSize / 1000);
    if (fileKb > maxFileKb) return false;

    return true;
  }

  private static boolean hasSupportedExtension(String filepath) {
    // Only the text after the last dot is tested, lower-cased, for containing a supported name:
    // "a/b.JPG" gives "jpg" and passes. A path with no dot is tested as a whole.
    String[] extSegments = filepath.split("\\.");
    String extension = extSegments[extSegments.length - 1];
    for (String supportedExtension : supportedExtensions) {
      if (extension.toLowerCase().contains(supportedExtension)) return true;
    }
    return false;
  }

  public static Bitmap decodeImage(Image image) {
    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
    byte[] bytes = new byte[buffer.remaining()];
    buffer.get(bytes);
    // The bytes are copied out first, so the Image can be closed before decoding starts.
    image.close();
    return decodeBytes(bytes);
  }

  public static Bitmap decodeBytes(byte[] bytes) {
    // Null options make BitmapDecoder read the bounds itself and decode at full size.
    return BitmapDecoder.decodeByteArray(bytes, 0, bytes.length, null);
  }

  public static Bitmap loadBitmap(String filepath, int preferWidth, int preferHeight) {
    Bitmap bitmap = null;
    boolean cacheable = false;
    // check if jpg
    if (filepath.toLowerCase().endsWith("jpg") || filepath.toLowerCase().endsWith("jpeg")) {
      // Only names ending in jpg or jpeg, in any case, go through the disk cache.
      cacheable = true;
    }

    // get from disk cache
    if (cacheable) {
      BitmapDiskCache cache = BitmapDiskCache.getInstance(App.getAppContext());
      // A hit is decoded at the size stored on the earlier miss, which was already sampled;
      // preferWidth and preferHeight only apply on a miss.
      bitmap = cache.getBitmap(filepath);
    }

    // decode asset if none in cache
    if (bitmap == null) {
      bitmap = BitmapLoader.loadAssetSampled(filepath, preferWidth, preferHeight);
      // make cache
      if (cacheable) {
        // The store runs on the cache's thread pool, so this returns before the file is written.
        BitmapDiskCache.getInstance(App.getAppContext()).putBitmap(bitmap, filepath);
      }
    }

    return bitmap;
  }

  public static Bitmap loadAssetSampled(String filename, int maxWidth, int maxHeight) {
    AssetManager assets = App.getAppContext().getAssets();
    // try to load asset
    Bitmap bitmap = null;
    try (InputStream stream = assets.open(filename)) {
      bitmap = decodeSampled(stream, maxWidth, maxHeight, true);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return bitmap;
  }

  public static Bitmap loadAsset(String filename) {
    AssetManager assets = App.getAppContext().getAssets();
    // try to load asset
    try (InputStream stream = assets.open(filename)) {
      // Both limits are maxResolution, so with keepRatio the longer side ends at or below it.
      return decodeSampled(stream, maxResolution, maxResolution, true);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  private static Bitmap decodeSampled(InputStream stream, int maxWidth, int maxHeight,
      boolean keepRatio) {
    long ts = System.currentTimeMillis();
    Bitmap bitmap = null;
    // The bounds pass consumes the stream, so it is reset to the start before the real decode. An
    // IOException from either step leaves the result null.
    try {
      // read bounds
      BitmapFactory.Options options = readBounds(stream);

      // back to beginning
      stream.reset();

      // set options as need
      options.inSampleSize =
          calculateSampleSize(options, maxWidth, maxHeight, keepRatio);

      // outMimeType and the sizes from the bounds pass stay in options, which lets BitmapDecoder
      // pick the turbo path for JPEG data.
      options.inJustDecodeBounds = false;
      bitmap = BitmapDecoder.decodeStream(stream, null, options);
    } catch (IOException e) {
      e.printStackTrace();
    }

    Logger.debug(TAG, "decodeSampledBitmap: " + (System.currentTimeMillis() - ts));
    return bitmap;
  }

  public static Bitmap decodeFile(String filepath) {
    return decodeFileSampled(filepath, maxResolution, maxResolution);
  }

  public static Bitmap decodeFileSampled(String filepath, int maxWidth, int maxHeight) {
    // Requested limits are clamped to maxResolution before the sample size is chosen.
    maxWidth = maxWidth > maxResolution ? maxResolution : maxWidth;
    maxHeight = maxHeight > maxResolution ? maxResolution : maxHeight;

    // read bounds
    BitmapFactory.Options options = BitmapDecoder.readFileBounds(filepath);

    // set options as need
    options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight, true);

    // read
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapDecoder.decodeFile(filepath, options);

    // Names ending in "gif" or "GIF" only, not mixed case, are then copied to ARGB_8888.
    if (bitmap == null) return null;

    // copy gif to argb
    if (filepath.endsWith("gif") || filepath.endsWith("GIF")) bitmap = copyToArgb(bitmap);

    // rotate immediately
    int rotation = readRotation(filepath);
    Matrix matrix = new Matrix();
    // The rotation is about the centre. With rotation 0 the matrix is identity and createBitmap
    // may return the same bitmap, which the check below keeps from being recycled.
    matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
        matrix, true);
    if (bitmap != rotatedBitmap) bitmap.recycle();
    else rotatedBitmap = bitmap;

    Logger.debug(TAG,
        "decodeSampledBitmapFromPath: " + rotatedBitmap.getWidth() + "x" + rotatedBitmap
            .getHeight());
    return rotatedBitmap;
  }

  private static Bitmap copyToArgb(Bitmap src) {
    Bitmap argbBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(argbBitmap);
    // The target is cleared to transparent before the source is drawn. The source is then
    // recycled, so callers must use only the returned bitmap.
    c.drawARGB(0, 0, 0, 0);
    c.drawBitmap(src, 0, 0, null);
    src.recycle();
    return argbBitmap;
  }

  /**
   * Doubles the sample size until the scaled image fits. With keepRatio, both sides must fit:
   * 4000x1200 against 1024x1024 goes 2000x600, then 1000x300, and gives 4. Without keepRatio, it
   * stops once either side fits: the same image stops at 2000x600 and gives 2.
   */
  private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
      int reqHeight, boolean keepRatio) {
    // Raw height and width of image
    int height = options.outHeight;
    int width = options.outWidth;
    // The size starts at 1 and only doubles, so the result is a power of two. If the bounds read
    // failed and the sizes are -1, the loop never runs and 1 is returned.
    int inSampleSize = 1;

    if (keepRatio) {
      while (height > reqHeight || width > reqWidth) {
        inSampleSize *= 2;
        height = options.outHeight / inSampleSize;
        width = options.outWidth / inSampleSize;
      }
    } else {
      while (height > reqHeight && width > reqWidth) {
        inSampleSize *= 2;
        height = options.outHeight / inSampleSize;
        width = options.outWidth / inSampleSize;
      }
    }

    return inSampleSize;
  }

  private static long fileSize(String filepath) {
    File file = new File(filepath);
    return file.length();
  }

  private static BitmapFactory.Options readBounds(InputStream stream) throws IOException {
    // read bounds
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(stream, null, options);
    return options;
  }

  private static int readRotation(String filepath) {
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(filepath);
    } catch (IOException e) {
      Logger.warn(TAG, "cannot read exif");
      e.printStackTrace();
    }
    if (exif != null) {
      // Only the three plain rotations map to degrees. Flipped or transposed orientations, a
      // missing tag or an unreadable file give 0.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      if (orientation != -1) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
          return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
          return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
          return 270;
        }
      }
    }
    return 0;
  }
}
