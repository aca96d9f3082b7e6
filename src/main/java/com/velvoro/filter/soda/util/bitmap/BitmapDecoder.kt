/*
 * Decodes images from assets or byte arrays, sending JPEGs with usable bounds to the
 * TurboJpegEncoder decoder and everything else to BitmapFactory. decodeAsset and decodeStream read
 * the whole input into memory and pass it to decodeBytes, which picks the decoder with
 * canFastDecode. readBounds and readBoundsFromBytes supply the outWidth, outHeight and outMimeType
 * that the JPEG path needs, so options must come from a bounds read before a fast decode.
 */
package com.velvoro.filter.soda.util.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.estsoft.turbojpegwrapper.TurboJpegEncoder
import com.velvoro.filter.camera_common.util.Logger
import java.io.IOException
import java.io.InputStream

object BitmapDecoder {
    private val TAG = BitmapDecoder::class.java.simpleName

    fun decodeAsset(context: Context, path: String, options: BitmapFactory.Options? = null): Bitmap? {
        return try {
            // Without caller options, the bounds are read first and the flag is cleared so the
            // next pass decodes pixels; an asset that cannot be opened returns null.
            val readOptions = options ?: readBounds(context, path).apply { inJustDecodeBounds = false }
            context.assets.open(path).use { decodeStream(it, null, readOptions) }
        } catch (e: IOException) {
            null
        }

    }

    fun decodeStream(input: InputStream, rect: Rect?, opts: BitmapFactory.Options): Bitmap? = try {
        // The buffer size comes from input.available(), and the count returned by read becomes the
        // decode length.
        with(ByteArray(input.available())) {
            decodeBytes(this, 0, input.read(this), opts)
        }
    } catch (e: IOException) {
        // On an IOException the same stream is handed to BitmapFactory.
        Logger.warn(TAG, "decodeStream: not able to decode resource. trying normal BitmapFactory", e)
        BitmapFactory.decodeStream(input, rect, opts)
    }

    fun decodeBytes(bytes: ByteArray, offset: Int, length: Int, options: BitmapFactory.Options?): Bitmap? {
        val finalOptions: BitmapFactory.Options = options ?: readBoundsFromBytes(bytes).apply { inJustDecodeBounds = false }

        return if (canFastDecode(finalOptions)) {
            decodeWithTurbo(bytes, length, finalOptions)
        } else {
            BitmapFactory.decodeByteArray(bytes, offset, length, finalOptions)
        }
    }

    @Throws(IOException::class)
    fun readBounds(c: Context, path: String): BitmapFactory.Options = BitmapFactory.Options().also {
        it.inJustDecodeBounds = true

        c.assets.open(path).use { stream -> BitmapFactory.decodeStream(stream, null, it) }

        // Reset so callers start from full resolution and set their own sample size.
        it.inSampleSize = 1
    }

    fun readBoundsFromBytes(data: ByteArray): BitmapFactory.Options = BitmapFactory.Options().also {
        it.inJustDecodeBounds = true

        BitmapFactory.decodeByteArray(data, 0, data.size, it)

        it.inSampleSize = 1
    }

    fun getConfigCode(config: Bitmap.Config?): Int {
        // ARGB_8888 maps to 1; every other config, and null, maps to 2.
        var configCode = 2

        if (config != null) {
            when (config) {
                Bitmap.Config.ARGB_8888 -> configCode = 1
                else -> {}
            }
        }

        return configCode
    }

    private fun decodeWithTurbo(data: ByteArray, length: Int, options: BitmapFactory.Options): Bitmap {
        // The output size is the full size divided by the sample size, e.g. 640/4 = 160.
        val width = options.outWidth / options.inSampleSize
        val height = options.outHeight / options.inSampleSize

        return TurboJpegEncoder.decompress(data, length, getConfigCode(options.inPreferredConfig), width, height, true)
    }

    private fun canFastDecode(options: BitmapFactory.Options?): Boolean = options != null
            && !options.inJustDecodeBounds // not only get bounds and
            && options.inSampleSize >= 1 // sub-sample
            && options.outMimeType != null && options.outMimeType.contains("jpeg") // really jpeg
            && options.outWidth >= 1 && options.outHeight >= 1 // no exceptional
}
