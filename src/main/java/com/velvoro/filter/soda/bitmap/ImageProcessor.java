/*
 * Turns a camera Image, JPEG bytes or a Bitmap into a filtered, rotated and flipped Bitmap, and
 * writes Bitmaps out as JPEG files. Each builder-made conductor bundles the inputs for one kind of
 * source, and its process method unpacks them into processFrame. processFrame sizes an
 * ImageRenderer to the dimensions after rotation, renders once and releases it. cropBitmap,
 * drawWatermark and saveJpeg are separate steps a caller applies to the rendered result.
 */
package com.velvoro.filter.soda.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import com.estsoft.turbojpegwrapper.TurboJpegEncoder;
import com.velvoro.filter.camera_common.util.BitmapCropper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import lombok.Builder;

public class ImageProcessor {

    private static final String TAG = ImageProcessor.class.getSimpleName();

    /**
     * Parameters for processImageConductor; format picks the YUV path, which renders the Image
     * directly, or the JPEG path, which decodes it to a Bitmap first.
     */
    @Builder
    public static class ImageConductor {
        Image source;
        GPUImageFilter filter;
        int cameraRotation;
        int format;
        boolean horizontalFlip, verticalFlip;
        boolean sourceClose;
    }

    /**
     * Parameters for processBitmapConductor; the bitmap is rendered at its own size with no
     * rotation or flip.
     */
    @Builder
    public static class BitmapConductor {
        Bitmap source;
        GPUImageFilter filter;
        boolean sourceRecycle;
    }

    /**
     * Parameters for processYuvConductor; targetSize is the size before rotation, and null means
     * the Image's own size.
     */
    @Builder
    public static class YuvConductor {
        Image yuvSource;
        GPUImageFilter filter;
        Size targetSize;
        int cameraRotation;
        int format;
        boolean horizontalFlip, verticalFlip;
        boolean sourceClose;
    }

    @Builder
    public static class JpegConductor {
        byte[] jpegBuffer;
        GPUImageFilter filter;
        Size targetSize;
        int cameraRotation;
        boolean horizontalFlip, verticalFlip;
        boolean sourceClose;
    }

    /**
     * Writes bytes 0 to limit() of the returned buffer's backing array, replacing any existing
     * file. A null buffer becomes IllegalStateException, and the bitmap is recycled only after the
     * write succeeds, so an I/O failure leaves it usable.
     */
    public static void saveJpeg(Bitmap bitmap, File targetFile, int quality, boolean recycle) throws IOException, IllegalStateException {
        ByteBuffer buffer = TurboJpegEncoder.compress(bitmap, quality, true);
        if (buffer == null) {
            throw new IllegalStateException("jpeg compress from bitmap " + bitmap + " is failed.");
        }
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            out.write(buffer.array(), 0, buffer.limit());
            out.flush();
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Draws onto the given bitmap in place and returns it, so the bitmap must be mutable for
     * Canvas. Example: a 3000x4000 bitmap with a 500x200 watermark gives left 3000-625 = 2375 and
     * top 4000-300 = 3700, leaving margins of 125 and 100.
     */
    static Bitmap drawWatermark(Bitmap bitmap, Bitmap watermark) {
        // Places the watermark near the bottom-right corner, offset by a fraction of its own size
        float left = (float) (bitmap.getWidth() - watermark.getWidth() * 1.25);
        float top = (float) (bitmap.getHeight() - watermark.getHeight() * 1.5);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(watermark, left, top, null);
        return bitmap;
    }

    static Bitmap cropBitmap(Bitmap bitmap, Size targetSize, boolean recycle) {
        Bitmap resultBitmap;
        if (targetSize.getWidth() == bitmap.getWidth()
                && targetSize.getHeight() == bitmap.getHeight()) {
            resultBitmap = bitmap;
        } else {
            resultBitmap = BitmapCropper.crop(bitmap, targetSize.getWidth(), targetSize.getHeight());
        }
        // Identity, not size, decides recycling: the source is freed only when a distinct bitmap
        // came back and the caller asked for it, since recycling the returned bitmap would make it
        // unusable.
        boolean cropped = resultBitmap != bitmap;
        if (cropped && recycle) {
            bitmap.recycle();
        }
        return resultBitmap;
    }

    static Bitmap processBitmapConductor(BitmapConductor conductor) {
        Bitmap resultBitmap = processFrame(null, conductor.source,
                                           new Size(conductor.source.getWidth(), conductor.source.getHeight()),
                                           conductor.filter, 0,
                                           false, false,
                                           conductor.sourceRecycle);
        return resultBitmap;
    }

    static Bitmap processJpegConductor(JpegConductor conductor) {
        Bitmap bitmap = BitmapLoader.decodeBytes(conductor.jpegBuffer);
        Bitmap resultBitmap = processFrame(null, bitmap,
                                           conductor.targetSize == null
                                                   ? new Size(bitmap.getWidth(), bitmap.getHeight())
                                                   : conductor.targetSize,
                                           conductor.filter, conductor.cameraRotation,
                                           conductor.horizontalFlip, conductor.verticalFlip,
                                           conductor.sourceClose);
        // The decoded bitmap belongs to this method, so it is recycled here once rendering is
        // done, unless the renderer already recycled it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resultBitmap;
    }

    static Bitmap processYuvConductor(YuvConductor conductor) {
        Bitmap resultBitmap = processFrame(conductor.yuvSource, null,
                                           conductor.targetSize == null
                                                   ? new Size(conductor.yuvSource.getWidth(), conductor.yuvSource.getHeight())
                                                   : conductor.targetSize,
                                           conductor.filter, conductor.cameraRotation,
                                           conductor.horizontalFlip, conductor.verticalFlip,
                                           conductor.sourceClose);
        return resultBitmap;
    }

    @Deprecated
    static Bitmap processImageConductor(ImageConductor conductor) {
        Bitmap resultBitmap;
        // Only YUV_420_888 and JPEG are handled; any other format throws before anything is
        // rendered.
        if (conductor.format == ImageFormat.YUV_420_888) {
            resultBitmap = processFrame(conductor.source, null,
                                        new Size(conductor.source.getWidth(), conductor.source.getHeight()),
                                        conductor.filter, conductor.cameraRotation,
                                        conductor.horizontalFlip, conductor.verticalFlip,
                                        conductor.sourceClose);
        } else if (conductor.format == ImageFormat.JPEG) {
            // The Image is decoded into a separate bitmap and never reaches the renderer, so it
            // has to be closed here rather than in processFrame.
            Bitmap bitmap = BitmapLoader.decodeImage(conductor.source);
            resultBitmap = processFrame(null, bitmap,
                                        new Size(bitmap.getWidth(), bitmap.getHeight()),
                                        conductor.filter, conductor.cameraRotation,
                                        conductor.horizontalFlip, conductor.verticalFlip,
                                        conductor.sourceClose);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The decoded copy is done with, so the camera's Image goes back to its reader.
            if (conductor.sourceClose) {
                conductor.source.close();
            }
        } else {
            throw new IllegalArgumentException("currently not support format : " + conductor.format);
        }
        return resultBitmap;
    }

    /**
     * size is given before rotation. When both frame and bitmap are set, frame wins. A null filter
     * is replaced by a default GPUImageFilter.
     */
    private static Bitmap processFrame(Image frame, Bitmap bitmap, Size size, GPUImageFilter filter, int rotation, boolean hFlip, boolean vFlip, boolean close) {
        Bitmap resultBitmap = null;
        if (filter == null) {
            filter = new GPUImageFilter();
        }
        // Width and height swap when the frame is rotated by 90 or 270 degrees
        Size realSize;
        // Example: size 4000x3000 with rotation 90 or -270 gives 90 and a 3000x4000 renderer; 0 or
        // 180 keep 4000x3000, and angles that are not multiples of 90 never swap.
        if (Math.abs(rotation) % 180 == 90) {
            realSize = new Size(size.getHeight(), size.getWidth());
        } else {
            realSize = new Size(size.getWidth(), size.getHeight());
        }
        ImageRenderer renderer = new ImageRenderer(realSize.getWidth(), realSize.getHeight(), filter);
        // Rotation and flips are configured before the source is set, so they are in place for the
        // single render call.
        renderer.configure(rotation, hFlip, vFlip);
        if (frame != null) {
            renderer.setImage(frame);
        } else if (bitmap != null) {
            renderer.setBitmap(bitmap, close);
        } else {
            // Released before throwing so the renderer built above is not leaked when neither
            // source is given.
            renderer.release();
            throw new IllegalArgumentException("Source(Image or Bitmap) is null!");
        }
        resultBitmap = renderer.render();
        // Only an Image is closed here; for a bitmap source the close flag was already passed to
        // setBitmap.
        if (close && frame != null) {
            frame.close();
        }
        renderer.release();
        return resultBitmap;
    }
}
