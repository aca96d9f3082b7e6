/*
 * One still-capture request: the target width, and a callback told when reading starts and given
 * the bitmap.
 */
package com.velvoro.filter.camera_common.camera1.view;

import android.graphics.Bitmap;

public class CaptureRequest {

  protected int width;
  protected CaptureCallback callback;

  public interface CaptureCallback {

    void onCaptureStarted();

    void onCaptureFinished(Bitmap bitmap);
  }
}
