package com.velvoro.filter.camera_common.util;

import android.graphics.Bitmap;

public class BitmapCropper {

    /**
     * The centre of the bitmap at width x height, scaled down first so that it covers that size
     * with nothing to spare on one side.
     */
    public static Bitmap crop(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap covering = bitmap;
        if (scale < 1f) {
            covering = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                    Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        }
        int cropWidth = Math.min(width, covering.getWidth());
        int cropHeight = Math.min(height, covering.getHeight());
        Bitmap cropped = Bitmap.createBitmap(covering, (covering.getWidth() - cropWidth) / 2,
                (covering.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        if (covering != bitmap && covering != cropped) {
            covering.recycle();
        }
        return cropped;
    }
}
