/*
 * A Glide transformation that divides the view size by factor and takes the smaller of the two
 * axis scales, so both sides fit. scaleDown is shared with ThumbnailScaler. getId puts factor into
 * Glide's cache key, so each factor is cached apart.
 */
package com.velvoro.filter.soda.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Fits a photo inside 1/factor of its view, keeping its ratio; smaller photos stay as they are.
 */
public class PhotoTransformation extends BitmapTransformation {

    private final int factor;

    public PhotoTransformation(Context context, int factor) {
        super(context);
        this.factor = factor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For 4000x3000 into 1080x1920 with factor 2, the scales are 540/4000 = 0.135 and 960/3000
        // = 0.32; the smaller one wins and gives 540x405.
        return scaleDown(toTransform, Math.min((float) outWidth / factor / toTransform.getWidth(),
                (float) outHeight / factor / toTransform.getHeight()));
    }

    /**
     * The bitmap at that scale, or itself when the scale would not make it smaller.
     */
    static Bitmap scaleDown(Bitmap bitmap, float scale) {
        if (scale >= 1f) {
            return bitmap;
        }
        // Rounding with a floor of one pixel keeps very small scales from asking for a zero-sized
        // bitmap.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    public String getId() {
        return "PhotoTransformation" + factor;
    }
}
