/*
 * Receives the renderer's SurfaceTexture once it is created, and the surface size whenever it
 * changes.
 */
package com.velvoro.filter.camera_common.camera1.view;

import android.graphics.SurfaceTexture;

public interface PreviewSurfaceListener {

  void onTextureSizeChanged(int width, int height, SurfaceTexture texture);

  void onTextureAvailable(SurfaceTexture texture);

}
