package com.velvoro.filter.camera_common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTilter {

    /**
     * The bitmap turned clockwise by the tilt in degrees; the input is recycled when a new one
     * comes out.
     */
    public static Bitmap tilt(Bitmap bitmap, int degrees, Context context) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap tilted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (tilted != bitmap) {
            bitmap.recycle();
        }
        return tilted;
    }
}
