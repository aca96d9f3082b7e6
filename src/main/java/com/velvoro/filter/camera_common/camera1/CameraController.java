/*
 * Gives callers one object to run a legacy android.hardware.Camera session. It owns a
 * PreviewManager built in create, forwards view and focus hooks to it, and turns its CameraEvents
 * into CameraListener calls. start must run before resume so the view has its listener and the
 * preview manager knows which texture sizes to accept. Most camera operations here first check the
 * PreviewManager's CameraDevice and return early when it reports released. Values chosen here are
 * written to the shared CameraSettings singleton.
 */
package com.velvoro.filter.camera_common.camera1;

import android.hardware.Camera;
import android.util.Size;
import android.view.WindowManager;

import com.velvoro.filter.camera_common.camera1.focus.FocusListener;
import com.velvoro.filter.camera_common.camera1.info.CameraInfoHelper;
import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;
import com.velvoro.filter.camera_common.filter.TextureFilter;
import com.velvoro.filter.camera_common.util.Logger;

import java.lang.reflect.Method;

public class CameraController implements CameraControls.CameraControl, PreviewManager.CameraEvents {

    private static final String TAG = "CameraController";
    /**
     * Passed to takePicture when enableAudio is true; when it is false no shutter callback is
     * given.
     */
    private static final Camera.ShutterCallback SILENT_SHUTTER = new com.velvoro.filter.camera_common.camera1.callback.CameraCallbacks.EmptyShutterCallback();

    private PreviewManager previewManager;

    private CameraViewEx cameraView;

    private WindowManager windowManager;

    private CameraListener listener;

    /**
     * This is the only way to build an instance, since the constructor is private. The
     * PreviewManager is made last and receives this controller as its event host.
     */
    public static CameraController create(CameraViewEx cameraView, WindowManager windowManager) {
        CameraController instance = new CameraController();
        instance.cameraView = cameraView;
        instance.windowManager = windowManager;
        instance.previewManager = PreviewManager.create(instance);
        return instance;
    }

    /**
     * Copies the camera id and exposure into CameraSettings, where PreviewManager reads the id
     * when it opens a camera. Each call appends three more view sizes to the preview manager's
     * list.
     */
    public void start(CameraListener listener, CameraState state, TextureFilter filter) {
        this.listener = listener;
        CameraSettings.getInstance().applyCameraState(state);
        previewManager.registerSupportedViewSizes(windowManager);
        cameraView.setListener(previewManager);
        cameraView.setFilter(filter);
    }

    public void resume() {
        cameraView.onResume();
    }

    /**
     * Pauses the view first. PreviewManager.release then closes the camera, resets focus and
     * clears the first-frame flag.
     */
    public void pause() {
        cameraView.onPause();
        previewManager.release();
    }

    public void setFocusListener(FocusListener listener) {
        previewManager.setFocusListener(listener);
    }

    /**
     * Clears the focus listener by passing null to the focus manager.
     */
    public void clearCaptureCallback() {
        previewManager.setFocusListener(null);
    }

    /**
     * Runs right after PreviewManager opens a camera and before it reads parameters, so the
     * exposure applied here is part of the parameters it then edits. The stored exposure is
     * reapplied to each newly opened camera.
     */
    @Override
    public void onCameraInstanceCreated(Camera camera, int cameraId) {
        int orientation = CameraInfoHelper.getOrientation(cameraId);
        boolean mirrored = CameraInfoHelper.isFrontFacing(cameraId);
        cameraView.setRotation(orientation, false, mirrored);

        setExposure(CameraSettings.getInstance().getExposure());
        Logger.debug(TAG, "onCreatedCameraInstance: ");

        CameraSettings.getInstance().setDisplayOrientation(orientation);
        CameraSettings.getInstance().setMirrored(mirrored);
    }

    /**
     * Reported while the camera is still open, just before PreviewManager releases it.
     */
    @Override
    public void onCameraClosing() {
        Logger.debug(TAG, "onReleasedCameraInstance: ");
        listener.onCameraReleased();
    }

    /**
     * Driven by the one-shot preview callback, so it fires once per camera open.
     */
    @Override
    public void onFirstFrame() {
        Logger.debug(TAG, "onCompletedCameraOpen: ");
        listener.onCameraReady();
    }

    @Override
    public void onCameraOpenFailed(String message) {
        Logger.debug(TAG, "onFailedCameraOpen: ");
        listener.onCameraError(message);
    }

    @Override
    public void onPreviewSizeChosen(Size size) {
        cameraView.setPreviewSize(size);
    }

    /**
     * Called on the main thread by PreviewManager's sampling pipeline, once per preview start, at
     * the first rendered frame after it.
     */
    @Override
    public void onViewDetached() {
        listener.onCameraSessionEnded();
    }

    /**
     * Does nothing once the camera is released. A hidden AudioSystem method is looked up and
     * called by reflection with true, and any failure there is only printed. The finally block
     * still sets the shutter sound and takes the picture, and the wrapper's boolean results are
     * not checked.
     */
    public void takePicture(final com.velvoro.filter.camera_common.camera1.callback.CameraCallbacks.EmptyPictureCallback pictureCallback, boolean enableAudio) {
        final CameraDevice cameraDevice = previewManager.getCameraDevice();

        if (cameraDevice.isReleased()) {
            return;
        }

        try {
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");

            Method method = audioSystemClass.getMethod("setMasterVolume", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cameraDevice.enableShutterSound(enableAudio);
            cameraDevice.takePicture(enableAudio ? SILENT_SHUTTER : null, null, pictureCallback);
        }

    }

    public void setTextureFilter(TextureFilter filter) {
        cameraView.setFilter(filter);
    }

    /**
     * Ignored while no camera is open. The new id goes to CameraSettings and the view is paused
     * and resumed. PreviewManager reads that id the next time it opens a camera.
     */
    public void switchCamera(int cameraId) {
        if (previewManager.getCameraDevice().isReleased()) {
            return;
        }

        CameraSettings.getInstance().setCameraId(cameraId);
        cameraView.onPause();
        cameraView.onResume();
    }

    /**
     * Uses torch mode rather than a one-shot flash, so the light stays on until this is called
     * with false.
     */
    public void setFlashEnabled(boolean enabled) {
        CameraDevice device = previewManager.getCameraDevice();
        if (device.isReleased()) {
            return;
        }
        Camera.Parameters cameraParameters = device.getParameters();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        cameraParameters.setFlashMode(mode);
        device.setParameters(cameraParameters);
    }

    /**
     * Maps exposureValue linearly onto the camera's compensation range, centred at 50. With min
     * -12 and max 12 the range is 24, so 75 gives round(0.24 * 25) = 6, 50 gives 0 and 0 gives
     * -12. Returns without saving when no camera is open or the range is 0. The value is saved to
     * CameraSettings only when setParameters succeeds.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public void setExposure(int exposureValue) {
        CameraDevice cameraDevice = previewManager.getCameraDevice();
        if (cameraDevice.isReleased()) {
            return;
        }
        Camera.Parameters cameraParams = cameraDevice.getParameters();
        int exposureRange = cameraParams.getMaxExposureCompensation() -
                cameraParams.getMinExposureCompensation();
        if (exposureRange == 0) {
            return;
        }
        int exposure = Math.round(exposureRange / 100.0f * (exposureValue - 50));
        cameraParams.setExposureCompensation(exposure);
        if (cameraDevice.setParameters(cameraParams)) {
            CameraSettings.getInstance().setExposure(exposureValue);
        }
    }

    /**
     * Returns true once the point is handed to the view, not when focus completes.
     */
    public boolean focusAt(float x, float y) {
        if (previewManager.getCameraDevice().isReleased()) {
            return false;
        }

        cameraView.requestFocus(x, y);
        return true;
    }

    @Override
    public CameraSettings getSettings() {
        return CameraSettings.getInstance();
    }

    private CameraController() {
    }

    /**
     * The host is told it is ready on the first preview frame and gets an error on any open or
     * preview-start failure. It also learns the session ended from onViewDetached and is told of a
     * release before each camera close.
     */
    public interface CameraListener {
        void onCameraReady();

        void onCameraError(String message);

        void onCameraSessionEnded();

        void onCameraReleased();
    }
}
