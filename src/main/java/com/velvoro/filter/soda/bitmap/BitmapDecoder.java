package com.velvoro.filter.soda.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.estsoft.turbojpegwrapper.TurboJpegEncoder;
import com.velvoro.filter.camera_common.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

  private static final String TAG = "BitmapDecoder";

  static {
    TurboJpegEncoder.enabled = false;
  }

  /**
   * The file is read fully into memory and decoded from bytes, and closed. Only an IOException
   * opening or closing it switches to BitmapFactory.decodeFile.
   */
  public static Bitmap decodeFile(String filepath, BitmapFactory.Options options) {
    // decode with Turbo jpeg optimization
    try (InputStream stream = new FileInputStream(filepath)) {
      return BitmapDecoder.decodeStream(stream, null, options);
    } catch (IOException ignore) {
      // decode with BitmapFactory
      Logger.error(TAG, "decodeFile: not able to decode file. trying normal BitmapFactory", ignore);
      return BitmapFactory.decodeFile(filepath, options);
    }
  }

  public static Bitmap decodeStream(InputStream stream, Rect outPadding,
      BitmapFactory.Options opts) {
    try {
      // The whole stream is read with a single read() of available() bytes. Only the count
      // actually read is passed on.
      byte[] bytes = new byte[stream.available()];
      int length = stream.read(bytes);
      return BitmapDecoder.decodeByteArray(bytes, 0, length, opts);
    } catch (IOException ignore) {
      // decode with BitmapFactory
      Logger.error(TAG, "decodeStream: not able to decode resource. trying normal BitmapFactory",
          ignore);
      return BitmapFactory.decodeStream(stream, outPadding, opts);
    }
  }

  public static Bitmap decodeByteArray(byte[] data, int offset, int length,
      BitmapFactory.Options options) {

    // check options
    if (options == null) {
      // read options if exists
      options = BitmapDecoder.readByteBounds(data);
      // set as full load
      options.inJustDecodeBounds = false;
    }

    // try to decode with turbo jpeg
    if (!BitmapDecoder.canUseTurbo(options)) {
      return BitmapFactory.decodeByteArray(data, offset, length, options);
    } else {
      return BitmapDecoder.decodeWithTurbo(data, length, options);
    }
  }

  private static Bitmap decodeWithTurbo(byte[] bytes, int length,
      BitmapFactory.Options options) {
    // Integer division, so 4000x3000 at sample size 4 gives 1000x750.
    int scaledWidth = options.outWidth / options.inSampleSize;
    int scaledHeight = options.outHeight / options.inSampleSize;
    Logger.debug(TAG, "tryDecodeOnTurbo: " + options.inPreferredConfig);

    // try to decode data on top
    return TurboJpegEncoder.decompress(bytes, length,
        BitmapDecoder.codeFromConfig(options.inPreferredConfig), scaledWidth, scaledHeight, true);
  }

  /**
   * Turbo decoding is used only for full decodes of JPEG data with known positive dimensions and a
   * sample size of at least 1. Everything else goes to BitmapFactory.
   */
  private static boolean canUseTurbo(BitmapFactory.Options options) {

    if (options == null) return false;

    // if not logically valid sample size: 0 or negative
    if (options.inSampleSize < 1) return false;

    // if it is to read bounds only
    if (options.inJustDecodeBounds) return false;

    // not specified type of file
    if (options.outMimeType == null) return false;

    // if is not jpeg
    if (!options.outMimeType.contains("jpeg")) return false;

    // if incapable dimensions
    if (options.outWidth < 1 || options.outHeight < 1) return false;

    // every thing is fine
    return true;
  }

  public static BitmapFactory.Options readFileBounds(String filepath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filepath, options);
    // The sample size is reset to 1 so the options can drive a full decode. Callers must still
    // clear inJustDecodeBounds.
    options.inSampleSize = 1;
    return options;
  }

  public static BitmapFactory.Options readByteBounds(byte[] data) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    options.inSampleSize = 1;
    return options;
  }

  // turbo codes: 1 = ARGB_8888, 2 = RGB_565
  public static Bitmap.Config configFromCode(int code) {
    switch (code) {
      case 2:
        return Bitmap.Config.RGB_565;
      case 1:
        return Bitmap.Config.ARGB_8888;
      default:
        return Bitmap.Config.RGB_565;
    }
  }

  public static int codeFromConfig(Bitmap.Config inPreferredConfig) {
    // A null config, like any unlisted config, maps to code 2, which is RGB_565.
    if (inPreferredConfig == null) return 2;
    switch (inPreferredConfig) {
      case RGB_565:
        return 2;
      case ARGB_8888:
        return 1;
      default:
        return 2;
    }
  }
}
