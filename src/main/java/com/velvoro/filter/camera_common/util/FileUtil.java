/*
 * Reads app assets, either as UTF-8 text gathered line by line or as a bitmap decoded from the
 * asset stream. Both methods close the stream with try-with-resources. An IOException becomes a
 * logged error and a null return, so callers must check for null.
 */
package com.velvoro.filter.camera_common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The asset's text, or null when it cannot be read. keepLineBreaks keeps the text's lines apart;
     * without it they are joined, as JSON needs none.
     */
    public static String readAsset(Context context, String assetPath, boolean keepLineBreaks) {
        // readLine drops each line terminator, so without keepLineBreaks "a\nb" comes back as
        // "ab". With it, every line, the last one included, ends with '\n'.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                if (keepLineBreaks) {
                    text.append('\n');
                }
            }
            return text.toString();
        } catch (IOException e) {
            Logger.error(TAG, "readAsset: " + assetPath, e);
            return null;
        }
    }

    public static Bitmap loadBitmapFromAsset(Context context, String assetPath) {
        try (InputStream stream = context.getAssets().open(assetPath)) {
            // decodeStream returns null instead of throwing when the bytes are not a decodable
            // image, so a null result here means either a read failure or an undecodable asset.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Logger.error(TAG, "loadBitmapFromAsset: " + assetPath, e);
            return null;
        }
    }
}
