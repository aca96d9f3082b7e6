/*
 * Glide calls encode to write a bitmap resource as JPEG at quality 80 and gets back whether
 * compress succeeded. getId includes the quality, so entries written at another quality are kept
 * apart.
 */
package com.velvoro.filter.soda.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.OutputStream;

/**
 * Writes gallery thumbnails to Glide's disk cache as JPEG.
 */
public class ThumbnailEncoder implements ResourceEncoder<Bitmap> {

    private static final int QUALITY = 80;

    @Override
    public boolean encode(Resource<Bitmap> data, OutputStream os) {
        return data.get().compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
    }

    @Override
    public String getId() {
        return "ThumbnailEncoder" + QUALITY;
    }
}
