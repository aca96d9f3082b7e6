/*
 * Handles the picture data from a Camera1 capture. It builds the output size from the preview
 * size, rotated by the display orientation and passed through SizeUtils.maxSize with a 1:1 size
 * when the aspect ratio is square. It hands the save work to PhotoSaver and then restarts the
 * preview. Save progress comes back through a single static SaveCallback, which reports encoding,
 * filtering, completion and failure to the app's camera controller.
 */
package com.velvoro.filter.soda.ui.home.camera.preview;

import android.hardware.Camera;
import android.util.Size;

import com.velvoro.filter.camera_common.camera1.CameraControls;
import com.velvoro.filter.camera_common.camera1.callback.CameraCallbacks;
import com.velvoro.filter.camera_common.util.FileHelper;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.bitmap.DeviceTilt;
import com.velvoro.filter.soda.bitmap.PhotoSaver;
import com.velvoro.filter.soda.util.SizeUtils;

import java.io.File;

/**
 * Passes each captured picture to PhotoSaver with the current orientation, device tilt and
 * mirroring, then restarts the preview.
 */
public class PhotoCaptureCallback extends CameraCallbacks.EmptyPictureCallback {

    private static final String TAG = "PhotoCaptureCallback";

    /**
     * Shared by every instance. Each stage except onStart is posted to the main handler, so the
     * camera controller is updated on the main thread.
     */
    private static final PhotoSaver.SaveCallback callback = new PhotoSaver.SaveCallback() {
        @Override
        public void onStart(final String path) {
        }

        @Override
        public void onEncoding(final String path) {
            App.getMainHandler().post(() -> App.getCameraController().onPhotoEncoding(path));
        }

        @Override
        public void onFiltering(final String path) {
            App.getMainHandler().post(() -> App.getCameraController().onPhotoFiltering(path));
        }

        @Override
        public void onFinished(final String path, long saveTime) {
            App.getMainHandler().post(() -> App.getCameraController().onPhotoSaved());
        }

        @Override
        public void onError(final String path, String message) {
            App.getMainHandler().post(() -> App.getCameraController().onPhotoSaveFailed(path));
        }
    };

    private CameraControls.CameraControl cameraSession;

    public static PhotoCaptureCallback create(CameraControls.CameraControl controlSession) {
        PhotoCaptureCallback captureCallback = new PhotoCaptureCallback();
        captureCallback.cameraSession = controlSession;
        return captureCallback;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        super.onPictureTaken(data, camera);

        // Orientation, tilt and mirroring are captured at the moment the picture arrives, because
        // the settings can change afterwards.
        int orientation = cameraSession.getSettings().getDisplayOrientation();
        int tilt = DeviceTilt.Companion.getCaptureTilt();
        boolean mirror = cameraSession.getSettings().isMirrored();
        File file = FileHelper.createPictureFile();

        Size previewSize = cameraSession.getSettings().getPreviewSize();

        Size pictureSize = SizeUtils.rotateSize(previewSize, orientation);
        if (App.getCameraController().getAspectRatio().isSquare()) {
            pictureSize = SizeUtils.maxSize(pictureSize, new Size(1, 1));
        }

        PhotoSaver.getInstance().saveFromCamera(data, previewSize, pictureSize, tilt, orientation, mirror, file, callback);

        // The Camera1 preview stops after takePicture, so it is restarted here. A failure is
        // logged and not rethrown, so the save already started continues.
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.log(TAG, "onPictureTaken: " + e.getMessage());
        }
    }
}
