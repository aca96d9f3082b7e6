/*
 * Bundles one capture request: the thumbnail side length, the rotation in degrees and the flips
 * applied to the full image, the crop ratio, and the callbacks that receive the thumbnail and the
 * full bitmap.
 */
package com.velvoro.filter.camera_common.render2;

import android.graphics.Bitmap;

import com.velvoro.filter.camera_common.render.AspectRatios;

public class CaptureRequest {
  protected int size;
  protected int rotation;
  protected boolean flipHorizontal;
  protected boolean flipVertical;

  protected AspectRatios.AspectRatio ratioMode;

  protected ReadbackRequest.ReadbackCallback readbackCallback;
  protected CaptureCallback captureCallback;

  public interface CaptureCallback {
    void onStart();

    void onBitmap(Bitmap bitmap);
  }
}
