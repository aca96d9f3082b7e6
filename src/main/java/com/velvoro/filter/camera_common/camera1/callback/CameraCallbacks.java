/*
 * Two no-op Android Camera callbacks, one for the shutter and one for picture data, for calls that
 * require a callback.
 */
package com.velvoro.filter.camera_common.camera1.callback;

import android.hardware.Camera;

public interface CameraCallbacks {
  class EmptyShutterCallback implements Camera.ShutterCallback {

    @Override
    public void onShutter() {
      //nothing
    }
  }

  class EmptyPictureCallback implements Camera.PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      //nothing
    }
  }
}
