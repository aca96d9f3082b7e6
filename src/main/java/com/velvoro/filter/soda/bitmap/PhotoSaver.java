/*
 * Saves photos in the background: each request is turned into a Runnable and run on the fixed
 * thread pool of a shared singleton. A run loads or receives the source and filters it through
 * ImageProcessor with a BlendPipeline from FilterManager. It may then tilt and watermark the
 * bitmap, writes it as a JPEG, stamps EXIF orientation and GPS data, and registers the file with
 * AlbumManager. Progress goes to the request's SaveCallback as onStart, onFiltering, onEncoding,
 * then onFinished, or onError after any Throwable, which also deletes the output file. The
 * watermark fields are shared by the pool threads and guarded by synchronizing on the saver.
 */
package com.velvoro.filter.soda.bitmap;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.ExifInterface;
import android.media.Image;
import android.util.Size;
import android.util.SparseArray;

import com.velvoro.filter.camera_common.media.album.AlbumManager;
import com.velvoro.filter.camera_common.util.BitmapTilter;
import com.velvoro.filter.camera_common.util.FileUtil;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.blend.pipeline.BlendPipeline;
import com.velvoro.filter.soda.util.LocationHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSaver {
    private static final String TAG = PhotoSaver.class.getSimpleName();

    static final Integer[] SUPPORTED_FORMATS = {
            ImageFormat.YUV_420_888, ImageFormat.JPEG
    };

    private static PhotoSaver instance;

    /**
     * Filled and emptied within the same enqueue call on the caller's thread, so requests sit here
     * only between offer and drain.
     */
    protected Queue<SaveRequest> saveQueue = new ArrayDeque<>();
    protected SparseArray<SaveRequest> pendingRequests = new SparseArray<>();
    protected ExecutorService executor;

    protected Bitmap watermark;
    /**
     * Non-null only during applyWatermark, which the pool's threads take in turn; it is cleared
     * after every use.
     */
    protected Bitmap scaledWatermark; // watermark sized for the current output bitmap.

    protected PhotoSaver(int threadPoolSize) {
        this.executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * Created on the first call with two pool threads, so at most two saves run at once.
     */
    public static PhotoSaver getInstance() {
        if (instance == null) {
            instance = new PhotoSaver(2);
        }
        return instance;
    }

    /**
     * Builds a CAMERA_JPEG task: size is the render size before rotation, targetSize the final
     * crop, and a non-zero tilt is applied after filtering.
     */
    public void saveFromCamera(byte[] jpegBuffer, Size srcSize, Size targetSize,
                               int tilt, int rotation, boolean flip,
                               File target, SaveCallback callback) {
        enqueue(new SaveTask(jpegBuffer, srcSize, targetSize, tilt, rotation, flip, target, callback));
    }

    /**
     * Builds a PHOTO task, which decodes srcPath and renders it unrotated; tilt stays 0 and
     * nothing is cropped.
     */
    public void savePhoto(String srcPath, File target, SaveCallback callback) {
        enqueue(new SaveTask(srcPath, target, SaveTask.SourceType.PHOTO, callback));
    }

    protected void enqueue(SaveRequest request) {
        this.saveQueue.offer(request);
        drainQueue();
    }

    /**
     * Every queued request goes to the executor at once, so the pool decides the order they run
     * in; a request for which createTask returns null is dropped without notice.
     */
    private void drainQueue() {
        SaveRequest request;
        while (!saveQueue.isEmpty()) {
            request = saveQueue.poll();
            Runnable task = createTask(request);
            if (task != null) {
                executor.execute(task);
            }
        }
    }

    /**
     * Only SaveTask requests produce work; subclasses may override this for other SaveRequest
     * types.
     */
    protected Runnable createTask(SaveRequest request) {
        if (request instanceof SaveTask) {
            return createSaveRunnable((SaveTask) request);
        }
        return null;
    }

    private Runnable createSaveRunnable(final SaveTask request) {
        return () -> {
            long startTS = System.currentTimeMillis();
            // Both names hold the output file's path, so the callbacks here receive the target
            // file, not the source.
            final String resultPath = request.file.getPath(),
                    srcPath = request.file.getPath();
            try {
                request.callback.onStart(srcPath);
                Logger.debug(TAG, "getSaveRunnable: start! " + srcPath);
                Bitmap resultBitmap = null;
                // A null result from any branch reaches resultBitmap.getWidth() below and ends in
                // onError.
                switch (request.sourceType) {
                    case CAMERA:
                        resultBitmap = filterCamera(request, srcPath);
                        break;
                    case CAMERA_YUV:
                        resultBitmap = filterYuv(request, srcPath);
                        break;
                    case CAMERA_JPEG:
                        resultBitmap = filterJpeg(request, srcPath);
                        break;
                    case PHOTO:
                        resultBitmap = decodePhoto(request, request.path);
                        break;
                }
                Logger.debug(TAG, "getSaveRunnable: Filtering End! " + srcPath);
                long tiltStartTS = System.currentTimeMillis();
                // A tilt of 0 skips BitmapTilter; any other angle replaces the bitmap with its
                // tilted version.
                if (request.tilt != 0) {
                    resultBitmap = BitmapTilter.tilt(resultBitmap, request.tilt, App.getAppContext());
                }
                Logger.debug(TAG, "getSaveRunnable: tilt CONSUMED __________________ " + (System.currentTimeMillis() - tiltStartTS) / 1000f + "s");
                if (App.getCameraSettings().isWaterMark()) {
                    resultBitmap = applyWatermark(resultBitmap);
                }
                Logger.debug(TAG, "getSaveRunnable: watermark end" + "\t" + resultBitmap.getWidth() + "x" + resultBitmap.getHeight());
                request.callback.onEncoding(srcPath);

                long startTs = System.currentTimeMillis();
                // Quality 98 with recycle true: the bitmap is freed once written, so nothing after
                // this line may touch resultBitmap.
                ImageProcessor.saveJpeg(resultBitmap, request.file, 98, true);
                Logger.debug(TAG, "getSaveRunnable: output totally CONSUMED __________________ " + (System.currentTimeMillis() - startTs) / 1000f + "s");

                // srcPath is the written JPEG, so the EXIF tags land in the output file; the
                // renderer already rotated the pixels, and 0 maps to ORIENTATION_NORMAL.
                applyExif(srcPath, 0);
                Logger.debug(TAG, "getSaveRunnable: GPS, Orientation End");

                // A refused album insert is handled like any other error: the throw reaches the
                // catch, which deletes the file and calls onError.
                if (!registerImage(request.file)) {
                    throw new IllegalStateException("Registering Image Failed");
                }
                request.callback.onFinished(resultPath, 0);
                request.onComplete();
                startTS = System.currentTimeMillis() - startTS;
                Logger.debug(TAG, "getSaveRunnable: Save '" + request.file + "' is finished(CONSUMED) in " + startTS / 1000f + "s");
                Logger.debug(TAG, "getSaveRunnable: Thread was " + Thread.currentThread().getName());
            } catch (Throwable m) {
                // System.gc only asks for a collection after an OutOfMemoryError; the error is
                // still reported below, not rethrown.
                if (m instanceof OutOfMemoryError) {
                    System.gc();
                }
                m.printStackTrace();
                // Removes a partly or fully written output so that a failed save leaves no file
                // behind.
                if (request.file.exists()) {
                    request.file.delete();
                }
                // getMessage returns null for Throwables created without a message, so callbacks
                // must accept a null cause.
                request.callback.onError(srcPath, m.getMessage());
            }
        };
    }

    private Bitmap filterYuv(SaveTask request, String srcPath) {
        Bitmap resultBitmap;
        BlendPipeline filter;
        Logger.debug(TAG, "getFilteredBitmapFromCameraYUV: filtering start. ");
        // A null pipeline makes processFrame fall back to a plain GPUImageFilter.
        filter = createFilterConfig(request);
        request.callback.onFiltering(srcPath);
        // request.size is the render size before rotation, the Image is closed after rendering,
        // and flip maps to vertical flip only.
        resultBitmap = ImageProcessor.processYuvConductor(ImageProcessor.YuvConductor.builder()
                                                                     .yuvSource(request.image)
                                                                     .targetSize(request.size)
                                                                     .cameraRotation(request.rotation)
                                                                     .verticalFlip(request.flip)
                                                                     .filter(filter)
                                                                     .sourceClose(true)
                                                                     .build());
        Logger.debug(TAG, "getFilteredBitmapFromCameraYUV: Filtering end. ");
        final Size targetSize = request.targetSize;
        // Example: a 4000x3000 size with rotation 90 renders 3000x4000; a 3000x3000 targetSize
        // then triggers a crop, and cropBitmap recycles the uncropped bitmap.
        if (targetSize != null
                && (resultBitmap.getWidth() != targetSize.getWidth()
                || resultBitmap.getHeight() != targetSize.getHeight())) {
            Logger.debug(TAG, "getFilteredBitmapFromCameraYUV: Crop needed. ");
            resultBitmap = ImageProcessor.cropBitmap(resultBitmap,
                                                     new Size(targetSize.getWidth(), targetSize.getHeight()), true);
            Logger.debug(TAG, "getFilteredBitmapFromCameraYUV: Crop end. ");
        }
        return resultBitmap;
    }

    private Bitmap filterJpeg(SaveTask request, String srcPath) {
        Bitmap resultBitmap;
        BlendPipeline filter;
        Logger.debug(TAG, "getFilteredBitmapFromCameraJpeg: filtering start. ");
        filter = createFilterConfig(request);
        request.callback.onFiltering(srcPath);
        // The bytes are decoded inside processJpegConductor and the decoded copy is recycled
        // there; only the rendered bitmap comes back.
        resultBitmap = ImageProcessor.processJpegConductor(ImageProcessor.JpegConductor.builder()
                                                                   .jpegBuffer(request.jpegBuffer)
                                                                   .targetSize(request.size)
                                                                   .cameraRotation(request.rotation)
                                                                   .verticalFlip(request.flip)
                                                                   .filter(filter)
                                                                   .sourceClose(true)
                                                                   .build());
        Logger.debug(TAG, "getFilteredBitmapFromCameraJpeg: Filtering end. ");
        final Size targetSize = request.targetSize;
        // Same check as in filterYuv: a null targetSize keeps the rendered bitmap as it is.
        if (targetSize != null
                && (resultBitmap.getWidth() != targetSize.getWidth()
                || resultBitmap.getHeight() != targetSize.getHeight())) {
            Logger.debug(TAG, "getFilteredBitmapFromCameraJpeg: Crop needed. ");
            resultBitmap = ImageProcessor.cropBitmap(resultBitmap,
                                                     new Size(targetSize.getWidth(), targetSize.getHeight()), true);
            Logger.debug(TAG, "getFilteredBitmapFromCameraJpeg: Crop end. ");
        }
        return resultBitmap;
    }

    /**
     * Uses the deprecated path, where format picks YUV or JPEG handling of request.image; image,
     * format and targetSize must all be set, since they are read without null checks.
     */
    private Bitmap filterCamera(SaveTask request, String srcPath) {
        BlendPipeline filter;
        Bitmap resultBitmap;
        Logger.debug(TAG, "getFilteredBitmapFromCamera: START! ");
        filter = createFilterConfig(request);
        request.callback.onFiltering(srcPath);
        Logger.debug(TAG, "getFilteredBitmapFromCamera: SIZE INFO - source " + request.image.getWidth() + "x" + request.image.getHeight() + "\t target - " + request.targetSize.getWidth() + "x" + request.targetSize.getHeight());
        resultBitmap = ImageProcessor.processImageConductor(ImageProcessor.ImageConductor.builder()
                                                                    .source(request.image)
                                                                    .format(request.format)
                                                                    .cameraRotation(request.rotation)
                                                                    .verticalFlip(request.flip)
                                                                    .filter(filter)
                                                                    .sourceClose(true)
                                                                    .build());
        if (request.format == ImageFormat.YUV_420_888) {
            Logger.debug(TAG, "getFilteredBitmapFromCamera: YUV FILTERING END! ");
        } else if (request.format == ImageFormat.JPEG) {
            Logger.debug(TAG, "getFilteredBitmapFromCamera: JPEG FILTERING END! ");
        }
        Logger.debug(TAG, "getFilteredBitmapFromCamera: SIZE INFO - bitmap before crop " + resultBitmap.getWidth() + "x" + resultBitmap.getHeight());
        // Crops with no size check; cropBitmap returns the same bitmap when the sizes already
        // match.
        resultBitmap = ImageProcessor.cropBitmap(resultBitmap,
                                                 new Size(request.targetSize.getWidth(), request.targetSize.getHeight()), true);
        Logger.debug(TAG, "getFilteredBitmapFromCamera: SIZE INFO - bitmap after crop " + resultBitmap.getWidth() + "x" + resultBitmap.getHeight());
        return resultBitmap;
    }

    private Bitmap decodePhoto(SaveTask request, String srcPath) {
        Logger.debug(TAG, "getResultBitmapForPhoto: START! ");
        BlendPipeline filter;
        Bitmap resultBitmap;
        long startTS = System.currentTimeMillis();
        // Here srcPath is request.path, the source file, so this decode and the onFiltering call
        // below use it instead of the output path.
        Bitmap bitmap = BitmapLoader.decodeFile(srcPath);
        Logger.debug(TAG, "getResultBitmapForPhoto: Bitmap Decoder CONSUMED __________________ " + (System.currentTimeMillis() - startTS) / 1000f + "s");
        Logger.debug(TAG, "getResultBitmapForPhoto: Extract End!" + "\t" + bitmap.getWidth() + "x" + bitmap.getHeight());
        filter = createFilterConfig(request);
        request.callback.onFiltering(srcPath);
        // Rendered at the decoded size with no rotation, flip or crop; sourceRecycle is handed to
        // the renderer along with the decoded bitmap.
        resultBitmap = ImageProcessor.processBitmapConductor(ImageProcessor.BitmapConductor.builder()
                                                                     .source(bitmap)
                                                                     .filter(filter)
                                                                     .sourceRecycle(true)
                                                                     .build());
        return resultBitmap;
    }

    /**
     * Camera sources share the home FilterManager's pipeline and PHOTO uses the photo one, with
     * sky masking turned on for whichever comes back. The cast expects a SaveTask, which is the
     * only type createTask passes in.
     */
    protected BlendPipeline createFilterConfig(final SaveRequest request) {
        if (request == null) {
            return null;
        }
        BlendPipeline filter = null;
        switch (((SaveTask)request).sourceType) {
            case CAMERA:
            case CAMERA_YUV:
            case CAMERA_JPEG:
                filter = FilterManager.getHomeInstance().getImageFilter();
                break;
            case PHOTO:
                filter = FilterManager.getPhotoInstance().getImageFilter();
                break;
        }
        if (filter != null) {
            filter.enableSkyMask();
        }
        return filter;
    }

    /**
     * The boolean result lets the runnable fail the save when the album refuses the file.
     */
    protected boolean registerImage(File imagePath) {
        final AlbumManager albumManager = AlbumManager.getInstance();
        return albumManager.insertImage(imagePath.getPath());
    }

    protected void applyExif(String path, int tiltAngle) {
        // Folds one turn above 360 back: 450 becomes 90 and maps to ROTATE_90, while 720 becomes
        // 360, which is not 90, 180 or 270 and gives NORMAL.
        int rotation = tiltAngle > 360 ? tiltAngle - 360 : tiltAngle;

        LocationHelper loc = App.getLocationHelper();
        // GPS tags are written only when a helper exists and reports GPS as available; both
        // branches write orientation, and an IOException is only logged, so it does not fail the
        // save.
        if (loc != null && loc.isGpsAvailable()) {
            Logger.debug(TAG, "applyGpsExifInfo: latitude_" + loc.getLatitude() + " / longitude_" + loc.getLongitude());
            ExifInterface exif;
            try {
                exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, loc.getLatitudeDms());
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, loc.getLatitudeRef());
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, loc.getLongitudeDms());
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, loc.getLongitudeRef());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue(rotation));
                exif.saveAttributes();
            } catch (IOException e) {
                Logger.error(TAG, "applyGpsExifInfo: ", e);
            }
        } else {
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue(rotation));
                exif.saveAttributes();
            } catch (IOException e) {
                Logger.error(TAG, "applyGpsExifInfo: ", e);
            }
        }

    }

    /**
     * Only exactly 90, 180 and 270 map to rotate values; 0, negative angles and every other value
     * give ORIENTATION_NORMAL. The result is a string because setAttribute takes string values.
     */
    private String orientationValue(int rotation) {
        int result = ExifInterface.ORIENTATION_NORMAL;
        switch (rotation) {
            case 90:
                result = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                result = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                result = ExifInterface.ORIENTATION_ROTATE_270;
                break;
        }
        return String.valueOf(result);
    }

    /**
     * Synchronized because scaledWatermark is a single field used by both pool threads; without
     * the lock one thread could recycle the scaled copy while another draws it. Only a scaled copy
     * is recycled, and the cached original is kept for later calls.
     */
    protected synchronized Bitmap applyWatermark(Bitmap bitmap) {
        prepareWatermark(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = ImageProcessor.drawWatermark(bitmap, scaledWatermark);
        if (scaledWatermark != watermark) {
            scaledWatermark.recycle();
        }
        scaledWatermark = null;
        return result;
    }

    private void prepareWatermark(int bitmapWidth, int bitmapHeight) {
        if (watermark == null) {
            watermark = FileUtil.loadBitmapFromAsset(App.getAppContext(), "watermark.png");
        }
        // The watermark is scaled to a sixth of the output width, keeping its aspect ratio
        int watermarkWidth = (int)(bitmapWidth / 6f);
        int watermarkHeight = (int)((float) watermark.getHeight() / watermark.getWidth() * watermarkWidth);
        // When the width already matches, the cached original is used directly, which is why
        // applyWatermark must not recycle it.
        if (watermark.getWidth() != watermarkWidth) {
            scaledWatermark = Bitmap.createScaledBitmap(watermark, watermarkWidth, watermarkHeight, true);
        } else {
            scaledWatermark = watermark;
        }
    }

    /**
     * Already submitted tasks still finish but no new ones are accepted; instance stays set, so
     * getInstance keeps returning this saver.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.executor.shutdown();
        }
    }

    /**
     * One save job; which fields are filled depends on the constructor, and each sourceType reads
     * a different subset.
     */
    private static class SaveTask extends SaveRequest {
        /**
         * Source file path, read only by PHOTO tasks.
         */
        String path;

        File file;

        /** {@link SourceType} of this task. */
        SourceType sourceType;

        /** Camera frame for camera sources. */
        Image image;
        int format;
        /**
         * Render size before rotation, passed as the conductors' targetSize.
         */
        Size size;
        int tilt;
        int rotation;
        boolean flip;
        /**
         * Final output size; filterYuv and filterJpeg crop to it only when it is set and differs
         * from the rendered size.
         */
        Size targetSize;

        byte[] jpegBuffer;

        SaveCallback callback;


        public enum SourceType {
            CAMERA, PHOTO, CAMERA_YUV, CAMERA_JPEG
        }

        /**
         * savePhoto calls this with PHOTO; the camera fields keep their defaults, so tilt is 0 and
         * no crop happens.
         */
        SaveTask(String path, File saveFile, SourceType type, SaveCallback callback) {
            this.path = path;
            this.file = saveFile;
            this.sourceType = type;
            this.callback = callback;
        }

        /**
         * Always produces a CAMERA_JPEG task.
         */
        SaveTask(byte[] jpegBuffer, Size size, Size targetSize, int tilt, int rotation, boolean flip, File file, SaveCallback callback) {
            this.sourceType = SourceType.CAMERA_JPEG;
            this.jpegBuffer = jpegBuffer;
            this.size = size;
            this.targetSize = targetSize;
            this.tilt = tilt;
            this.rotation = rotation;
            this.flip = flip;
            this.file = file;
            this.callback = callback;

        }

        /**
         * Called only after a successful save, right after onFinished.
         */
        void onComplete() {
        }
    }

    /**
     * Base type for queue entries; createTask turns only SaveTask instances into work.
     */
    protected static class SaveRequest {
    }

    /**
     * Called on a pool thread, not on the thread that queued the save.
     */
    public interface SaveCallback {
        void onStart(String srcPath);
        /**
         * The save runnable always passes 0 for millisecond.
         */
        void onFinished(String resultPath, long millisecond);
        void onError(String srcPath, String cause);
        void onFiltering(String srcPath);
        void onEncoding(String srcPath);
    }
}
