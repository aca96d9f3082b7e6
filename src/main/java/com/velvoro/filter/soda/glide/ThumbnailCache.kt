/*
 * Decodes each filter's JPEG preview from the app assets into a small RGB_565 bitmap and keeps it
 * in memory, keyed by filter name. cacheThumbnails drives the work: for every filter it calls
 * decodeThumbnail, which reads the image bounds, picks a power-of-two sample size with
 * calculateSampleSize and hands the options to BitmapDecoder. The map is filled by cacheThumbnails
 * and read by getThumbnail, so a lookup made before caching returns null.
 */
package com.velvoro.filter.soda.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import com.velvoro.filter.camera_common.util.Logger
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.util.bitmap.BitmapDecoder
import java.io.IOException

/**
 * Keyed by filter name; the last filter with a given name wins. Filters whose decode fails
 * get no entry, so getThumbnail returns null for them.
 */
object ThumbnailCache {
    private val TAG = ThumbnailCache::class.java.simpleName
    /**
     * Holds one bitmap per filter name; the code only adds entries and never removes them.
     */
    private val thumbnails = mutableMapOf<String, Bitmap>()
    /**
     * Target edge length; calculateSampleSize stops doubling the sample size once either side is
     * at or below it.
     */
    private val thumbnailSize = Size(160, 160)

    fun cacheThumbnails(context: Context, filters: List<FilterItem>) {
        var memoryConsumedByThumbnails = 0
        val startTime = System.currentTimeMillis()

        filters.forEach { filterItem ->
            val path = "${filterItem.fileName}.jpg"

            val thumbnail = decodeThumbnail(path, context)

            if (thumbnail != null) {
                // The asset is picked by fileName, and the entry is stored under the name the strip
                // reads it by.
                thumbnails[filterItem.name] = thumbnail
            }

            if (thumbnail != null) {
                // The byte size is summed only for the log line; a 160x120 RGB_565 bitmap adds
                // 38400 bytes.
                memoryConsumedByThumbnails += com.bumptech.glide.util.Util.getBitmapByteSize(thumbnail)
            }
        }

        Logger.info(
            TAG,
            "memory-cached filter thumbnail is " + memoryConsumedByThumbnails / 1024f / 1024f + "MB total."
        )
        Logger.info(TAG, "caching time consumed ${(System.currentTimeMillis() - startTime) / 1000f}sec.")
    }

    private fun decodeThumbnail(path: String, context: Context): Bitmap? {
        var options: BitmapFactory.Options? = null
        try {
            options = BitmapDecoder.readBounds(context, path)
        } catch (e: IOException) {
            // Nothing to do here
        }

        if (options != null) {
            // The sample size comes from a second bounds read of the same asset.
            options.inSampleSize = calculateSampleSize(path, context)
            options.inPreferredConfig = Bitmap.Config.RGB_565 // for small thumbnail, use 16bit.
            options.inJustDecodeBounds = false
        }

        // When bounds could not be read, options is null and decodeAsset reads the bounds itself,
        // returning null if the asset still cannot be opened.
        return BitmapDecoder.decodeAsset(App.getAppContext(), path, options)
    }

    private fun calculateSampleSize(path: String, context: Context): Int {
        var options: BitmapFactory.Options? = null
        try {
            options = BitmapDecoder.readBounds(context, path)
        } catch (e: IOException) {
            // Nothing to do here
        }

        var sampleSize = 1

        if (options != null) {
            var shrinkedWidth: Int = options.outWidth
            var shrinkedHeight: Int = options.outHeight

            // Doubles the sample size while both sides exceed 160, so the smaller side ends at or
            // below 160; e.g. 640x480 gives 2 (320x240), then 4 (160x120), and 4 is returned.
            while (shrinkedWidth > thumbnailSize.width &&
                shrinkedHeight > thumbnailSize.height
            ) {
                sampleSize *= 2
                shrinkedWidth = options.outWidth / sampleSize
                shrinkedHeight = options.outHeight / sampleSize
            }
        }

        return sampleSize
    }

    fun getThumbnail(name: String) = thumbnails[name]
}
