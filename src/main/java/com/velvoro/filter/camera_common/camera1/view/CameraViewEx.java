/*
 * A GLSurfaceView that hosts CameraRenderer and relays its events to one Listener: SurfaceTexture
 * availability and size, surface destruction, rendered frames and taps inside the view. It renders
 * on demand, and each new camera frame triggers requestRender. setListener must run before the
 * surface is created, since it also creates and installs the renderer. Rotation, preview size and
 * filter calls are forwarded to that renderer.
 */
package com.velvoro.filter.camera_common.camera1.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;

import com.velvoro.filter.camera_common.filter.TextureFilter;
import com.velvoro.filter.camera_common.util.Logger;

public class CameraViewEx extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener,
        PreviewSurfaceListener {

    private static final String TAG = "CameraViewEx";

    public interface Listener {

        void onFocusPoint(int x, int y);

        void onTextureSizeChanged(int width, int height, SurfaceTexture texture);

        void onTextureAvailable(SurfaceTexture texture);

        void onSurfaceDestroyed(SurfaceHolder holder);

        void onFrameRendered();
    }

    private CameraRenderer renderer;

    private Listener listener;

    public CameraViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The EGL version must be set before setRenderer, and GLSurfaceView allows setRenderer only
     * once per view, so a second call fails.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        setEGLContextClientVersion(2);
        renderer = CameraRenderer.create(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The point is tested against the view's visible rectangle in window coordinates and passed on
     * truncated to int.
     */
    public void requestFocus(float x, float y) {
        final Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        if (rect.contains((int) x, (int) y)) {
            listener.onFocusPoint((int) x, (int) y);
            Logger.log(TAG, "requestFocus: FOCUS!");
        } else {
            Logger.log(TAG, "requestFocus: NON AREA.");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The listener is told before the renderer frees the SurfaceTexture.
        listener.onSurfaceDestroyed(holder);
        renderer.release();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void onTextureAvailable(SurfaceTexture texture) {
        // Registering this view for frame callbacks is what drives rendering in
        // RENDERMODE_WHEN_DIRTY.
        texture.setOnFrameAvailableListener(this);
        listener.onTextureAvailable(texture);
    }

    @Override
    public void onTextureSizeChanged(int width, int height, SurfaceTexture texture) {
        listener.onTextureSizeChanged(width, height, texture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        long timestamp = surfaceTexture.getTimestamp();
        if (timestamp > renderer.getLastUpdateNanos()) {
            listener.onFrameRendered();
        }
        renderer.onIdle();
        requestRender();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Drawing is disabled before the GL thread pauses, and only a later setPreviewSize enables
        // it again.
        renderer.pause();
        super.onPause();
    }

    public void setRotation(int degrees,
                            boolean flipHorizontally,
                            boolean flipVertically) {
        renderer.setRotation(degrees, flipHorizontally, flipVertically);
    }

    public void setPreviewSize(Size size) {
        renderer.setPreviewSize(size);
    }

    public void setFilter(TextureFilter filter) {
        renderer.setFilter(filter);
    }
}
