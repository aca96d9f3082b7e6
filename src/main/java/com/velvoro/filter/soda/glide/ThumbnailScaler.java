/*
 * Serves two Glide roles with the same factor. transform takes the larger of the two axis scales,
 * so the result covers the scaled request on both sides. decode subsamples by factor in
 * BitmapFactory. Decoded resources go to the bitmap pool fetched from Glide in the constructor.
 */
package com.velvoro.filter.soda.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.InputStream;

/**
 * Gallery thumbnails at 1/factor of the requested size: as a transformation it scales a decoded
 * picture down, as a decoder it reads a cached thumbnail sampled down.
 */
public class ThumbnailScaler extends BitmapTransformation implements ResourceDecoder<InputStream, Bitmap> {

    /**
     * BIGGER_BOTH keeps both sides at least as large as the scaled request.
     */
    public enum Type {
        BIGGER_BOTH
    }

    private final int factor;
    private final BitmapPool pool;

    public ThumbnailScaler(Context context, int factor, Type type) {
        super(context);
        this.factor = factor;
        this.pool = Glide.get(context).getBitmapPool();
    }

    public ThumbnailScaler(Context context, int factor) {
        this(context, factor, Type.BIGGER_BOTH);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For 4000x3000 into 1080x1920 with factor 2, the scales are 0.135 and 0.32. The larger
        // one, 0.32, gives 1280x960, which covers 540x960.
        return PhotoTransformation.scaleDown(toTransform, Math.max((float) outWidth / factor / toTransform.getWidth(),
                (float) outHeight / factor / toTransform.getHeight()));
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling ignores the requested width and height: factor 4 decodes a 4000x3000 stream at
        // 1000x750. RGB_565 uses two bytes per pixel and has no alpha.
        options.inSampleSize = factor;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapResource.obtain(BitmapFactory.decodeStream(source, null, options), pool);
    }

    @Override
    public String getId() {
        return "ThumbnailScaler" + factor;
    }
}
