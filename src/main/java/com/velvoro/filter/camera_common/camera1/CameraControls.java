/*
 * Declares the exposure setter and settings access that CameraController implements as
 * CameraControls.CameraControl.
 */
package com.velvoro.filter.camera_common.camera1;

public interface CameraControls {
    interface CameraControl {
        void setExposure(int exposureValue);

        CameraSettings getSettings();
    }
}
