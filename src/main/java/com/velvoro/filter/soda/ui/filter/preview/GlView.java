/*
 * Runs a Renderer on a dedicated thread that owns an EGL context bound to this view's
 * SurfaceTexture. The texture listener callbacks start that thread once both a texture and a
 * renderer exist, pass size changes to it, and stop and join it on destruction; every hand-off
 * goes through one lock that the thread waits on. Queued events run on that thread with the
 * context current, one per loop pass and ahead of drawing. In RENDERMODE_WHEN_DIRTY the thread
 * sleeps until an event, a resize, a render request or an exit arrives.
 */
package com.velvoro.filter.soda.ui.filter.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own thread, in the manner of GLSurfaceView: the
 * renderer is called on that thread, and queued events run there before each frame.
 */
public class GlView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * The EGL attribute key for the client version requested in eglCreateContext, paired with
     * clientVersion.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * Guards the event queue and the thread's flags; every writer calls notifyAll so a waiting
     * render thread checks its conditions again.
     */
    private final Object lock = new Object();
    /**
     * Not tied to a thread, so events queued before a surface exists wait here and run once a
     * thread starts.
     */
    private final Queue<Runnable> events = new ArrayDeque<>();
    private Renderer renderer;
    private int clientVersion = 2;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private GlThread thread;

    public GlView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        // If the texture is already available, the thread starts here instead of waiting for
        // onSurfaceTextureAvailable.
        this.renderer = renderer;
        if (isAvailable() && thread == null) {
            surfaceCreated(getSurfaceTexture());
        }
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        requestRender();
    }

    public void requestRender() {
        synchronized (lock) {
            // With no thread running, the request is dropped; a new thread starts with
            // renderRequested already true, so it draws a frame anyway.
            if (thread != null) {
                thread.renderRequested = true;
                lock.notifyAll();
            }
        }
    }

    public void queueEvent(Runnable event) {
        synchronized (lock) {
            events.add(event);
            lock.notifyAll();
        }
    }

    public void surfaceCreated(SurfaceTexture texture) {
        if (renderer == null || thread != null) {
            return;
        }
        // Seeded with the view's current size, so a thread started from setRenderer has dimensions
        // before any surfaceChanged call.
        thread = new GlThread(texture, getWidth(), getHeight());
        thread.start();
    }

    public void surfaceChanged(SurfaceTexture texture, int format, int width, int height) {
        synchronized (lock) {
            if (thread != null) {
                thread.width = width;
                thread.height = height;
                thread.sizeChanged = true;
                lock.notifyAll();
            }
        }
    }

    public void surfaceDestroyed(SurfaceTexture texture) {
        GlThread ending;
        synchronized (lock) {
            // Clearing the field under the lock stops requestRender and surfaceChanged from
            // reaching the ending thread.
            ending = thread;
            thread = null;
            if (ending != null) {
                ending.exit = true;
                lock.notifyAll();
            }
        }
        if (ending != null) {
            try {
                // Joining outside the lock lets the thread take the lock to leave its loop.
                // Returning only after the thread has torn down EGL means the thread no longer
                // draws into the texture once this call returns.
                ending.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceCreated(texture);
        surfaceChanged(texture, 0, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceChanged(texture, 0, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surfaceDestroyed(texture);
        // Returning true hands the SurfaceTexture back to the view for release, after the render
        // thread has already finished with it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private class GlThread extends Thread {
        private final SurfaceTexture texture;
        int width;
        int height;
        boolean sizeChanged = true;
        /**
         * Starts true so a new thread draws at least once even in RENDERMODE_WHEN_DIRTY.
         */
        boolean renderRequested = true;
        boolean exit;

        GlThread(SurfaceTexture texture, int width, int height) {
            super("GlView");
            this.texture = texture;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig[] configs = new EGLConfig[1];
            // Asks for one config with 8 bits per RGBA channel that can render OpenGL ES 2, and
            // the first match is used.
            egl.eglChooseConfig(display, new int[] {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE}, configs, 1, new int[1]);
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[] {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE});
            EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], texture, null);
            egl.eglMakeCurrent(display, surface, surface, context);
            GL10 gl = (GL10) context.getGL();
            renderer.onSurfaceCreated(gl, configs[0]);
            while (true) {
                Runnable event;
                boolean resize;
                synchronized (lock) {
                    // In RENDERMODE_CONTINUOUSLY this loop never waits, so the thread draws frames
                    // back to back.
                    while (!exit && events.isEmpty() && !sizeChanged && !renderRequested
                            && renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt is treated as a request to exit.
                            exit = true;
                        }
                    }
                    if (exit) {
                        break;
                    }
                    event = events.poll();
                    resize = sizeChanged;
                    sizeChanged = false;
                    // renderRequested is cleared only on a pass that draws; a pass that runs an
                    // event leaves it set for a later draw.
                    if (event == null) {
                        renderRequested = false;
                    }
                }
                if (event != null) {
                    event.run();
                    // Skips drawing, so all pending events drain before the next frame.
                    continue;
                }
                if (resize) {
                    renderer.onSurfaceChanged(gl, width, height);
                }
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(display, surface);
            }
            // Unbinds the context before destroying the surface and the context it uses.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
    }
}
