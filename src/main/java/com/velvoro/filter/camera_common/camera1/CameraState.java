/*
 * Immutable pair of camera id and exposure that CameraController.start copies into CameraSettings.
 */
package com.velvoro.filter.camera_common.camera1;

public class CameraState {

    private static final String TAG = "CameraState";

    private int cameraId;
    private int exposure;

    public CameraState(int cameraId, int exposure) {
        this.cameraId = cameraId;
        this.exposure = exposure;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getExposure() {
        return exposure;
    }
}
