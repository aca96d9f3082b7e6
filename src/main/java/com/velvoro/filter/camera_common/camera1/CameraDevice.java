/*
 * Lists the operations on an opened camera, each reporting success as a boolean instead of
 * throwing. isReleased tells callers whether a camera is open. PreviewManager's wrapper implements
 * it, and CameraController calls it after checking isReleased.
 */
package com.velvoro.filter.camera_common.camera1;

import android.hardware.Camera;

public interface CameraDevice {

    boolean isReleased();

    Camera.Parameters getParameters();

    boolean setParameters(Camera.Parameters params);

    boolean enableShutterSound(boolean enable);

    boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg);

    boolean setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback);

    boolean autoFocus(Camera.AutoFocusCallback callback);

    boolean cancelAutoFocus();
}
