/*
 * Holds the target width for a scaled screen readback and the callback that receives the bitmap.
 */
package com.velvoro.filter.camera_common.render2;

import android.graphics.Bitmap;

public class ReadbackRequest {
  protected int scale;
  protected ReadbackCallback callback;

  public interface ReadbackCallback {
    void onStart();

    void onBitmap(Bitmap bitmap);
  }
}
