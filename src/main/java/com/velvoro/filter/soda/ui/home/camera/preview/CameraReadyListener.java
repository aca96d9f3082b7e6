/*
 * A single callback that CameraStateCallbacks calls when the camera reports that it is ready.
 */
package com.velvoro.filter.soda.ui.home.camera.preview;

public interface CameraReadyListener {
    void onCameraReady();
}
