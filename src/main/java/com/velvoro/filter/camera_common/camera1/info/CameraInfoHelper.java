/*
 * Static lookups of Android camera info by camera id: sensor orientation in degrees and whether
 * the camera faces front, each querying a fresh CameraInfo.
 */
package com.velvoro.filter.camera_common.camera1.info;

import android.hardware.Camera;

public class CameraInfoHelper {

  public static int getOrientation(int cameraId) {
    Camera.CameraInfo ci = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, ci);
    return ci.orientation;
  }

  public static boolean isFrontFacing(int cameraId) {
    Camera.CameraInfo ci = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, ci);
    return (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
  }
}
