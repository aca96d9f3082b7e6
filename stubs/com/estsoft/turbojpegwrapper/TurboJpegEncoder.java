/*
 * Stand-in for the TurboJpeg JNI wrapper (com.estsoft.turbojpegwrapper), a native library that no
 * registry here serves. It encodes and decodes JPEG with the platform's own codec. The trailing
 * boolean of each call selects a native codec option that the platform codec does not have.
 */
package com.estsoft.turbojpegwrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class TurboJpegEncoder {

    /**
     * Whether callers may route JPEG work here instead of BitmapFactory.
     */
    public static boolean enabled = true;

    /**
     * configCode 1 is ARGB_8888, any other RGB_565. The picture is decoded at width x height.
     */
    public static Bitmap decompress(byte[] data, int length, int configCode, int width, int height, boolean fastMode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = configCode == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, length, options);
        if (decoded == null || (decoded.getWidth() == width && decoded.getHeight() == height)) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        decoded.recycle();
        return scaled;
    }

    /**
     * The JPEG bytes, from index 0 to the buffer's limit; null when the bitmap cannot be encoded.
     */
    public static ByteBuffer compress(Bitmap bitmap, int quality, boolean fastMode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            return null;
        }
        return ByteBuffer.wrap(out.toByteArray());
    }
}
