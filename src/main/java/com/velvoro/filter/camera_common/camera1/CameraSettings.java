/*
 * Holds one process-wide set of camera values, created lazily by a holder class when getInstance
 * is first called. CameraController seeds the camera id and exposure from a CameraState and
 * records orientation and mirroring for each opened camera. PreviewManager reads the camera id
 * when opening and stores the chosen preview, picture and crop sizes here.
 */
package com.velvoro.filter.camera_common.camera1;

import android.hardware.Camera;
import android.util.Size;

import com.velvoro.filter.camera_common.util.Logger;

public class CameraSettings {

    private static final String TAG = "CameraSettings";

    /**
     * Camera id that PreviewManager opens; 0 until set.
     */
    private int cameraId = 0;
    /**
     * Last exposure the camera accepted, on the scale CameraController.setExposure maps around 50.
     */
    private int exposure;
    private int displayOrientation;
    private Size previewSize;
    private Size pictureSize;
    private Size cropSize;
    private boolean mirrored;

    @SuppressWarnings("WeakerAccess")
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getExposure() {
        return exposure;
    }

    public void setDisplayOrientation(int orientation) {
        this.displayOrientation = orientation;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setPreviewSize(Size size) {
        previewSize = size;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public void setPictureSize(Size size) {
        pictureSize = size;
    }

    public void setCropSize(Size size) {
        cropSize = size;
    }

    public Size getCropSize() {
        return cropSize;
    }

    private CameraSettings() {
        Logger.debug(TAG, "getInstance: create instance");
    }

    /**
     * Package-private. The holder class's static initializer creates the instance once, on first
     * use, and Java class initialization makes that creation thread-safe.
     */
    @SuppressWarnings("WeakerAccess")
    static CameraSettings getInstance() {
        return SettingsHolder.INSTANCE;
    }

    /**
     * Only the id and exposure are taken from the state. Orientation, mirroring and sizes keep
     * their values until a camera is opened and measured.
     */
    void applyCameraState(CameraState state) {
        cameraId = state.getCameraId();
        exposure = state.getExposure();

        logSupportedCameras();
    }

    private static class SettingsHolder {
        private static final CameraSettings INSTANCE = new CameraSettings();
    }

    /**
     * Logs every camera id with its facing; ids whose facing is neither front nor back are
     * skipped. getNumberOfCameras is queried again on each loop test.
     */
    private void logSupportedCameras() {
        Logger.debug(TAG, "debugSupportedCameraList: Start print CameraIdList");
        Logger.debug(TAG, "debugSupportedCameraList: CameraIdListSize - " + Camera.getNumberOfCameras());
        Camera.CameraInfo cameraInfo;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Logger.debug(TAG, "debugSupportedCameraList: ID = " + i + ", CAMERA_FACING_FRONT");
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Logger.debug(TAG, "debugSupportedCameraList: ID = " + i + ", CAMERA_FACING_BACK");
            }
        }
        Logger.debug(TAG, "debugSupportedCameraList: End print CameraIdList");
    }
}
