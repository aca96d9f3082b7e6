/*
 * Draws a bitmap into an offscreen texture, optionally through a blend pipeline, then draws that
 * texture to the screen with rotated coordinates. GL changes are deferred: setSubFilter keeps only
 * the latest swap in pendingTasks, and updateRotation queues resizes in queuedTasks. Both queues
 * run under lock at the start of the next onDrawFrame. onSurfaceCreated uploads the bitmap and
 * marks the renderer initialized; until then frames do nothing. The listener hears of upload
 * failures and of each finished frame.
 */
package com.velvoro.filter.soda.ui.filter.preview.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.velvoro.filter.camera_common.render2.CameraRenderer;
import com.velvoro.filter.camera_common.util.GlUtils;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.blend.pipeline.BlendPipeline;
import com.velvoro.filter.soda.ui.filter.preview.GlView;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterRenderer implements GlView.Renderer {

    private static final String TAG = FilterRenderer.class.getSimpleName();

    protected Bitmap bitmap;
    public Callback listener;

    private boolean initialized = false;

    /**
     * Used until the first resize, queued from onSurfaceChanged, replaces it with the rotated view
     * size.
     */
    private Size renderSize = new Size(1024, 1024);
    private int viewWidth;
    private int viewHeight;

    /**
     * -1 means no GL object exists yet, so createRenderTarget deletes only names that were
     * actually created.
     */
    private int framebuffer = -1;
    private int renderTexture = -1;
    private int bitmapTexture;

    /**
     * Normalized degrees; the value is -1 until updateRotation first stores one.
     */
    private int    rotation       = -1;
    protected boolean flipVertically;

    /**
     * When set, the next onDrawFrame only clears the screen and returns, skipping both task queues
     * and all drawing.
     */
    private boolean   clearPending;
    private final Object lock = new Object();

    private GPUImageFilter drawer = new GPUImageFilter();
    private FloatBuffer    cubeBuffer;
    private FloatBuffer    textureBuffer;
    private FloatBuffer    cubeBuffer2D;
    private FloatBuffer    textureBuffer2D;

    public interface Callback {
        void onError();

        void onFrameRendered();
    }

    /**
     * pendingTasks holds at most one task because setPendingTask clears it first. queuedTasks
     * keeps every resize in order.
     */
    private final Queue<Runnable> pendingTasks;
    private final Queue<Runnable> queuedTasks;

    private BlendPipeline subFilter;

    /**
     * When true, the plain drawer is used even if a sub filter is set.
     */
    private boolean bypassSubFilter;

    /**
     * Kept from onSurfaceCreated so that requestRedraw and loadBitmap can call onDrawFrame
     * themselves.
     */
    private GL10 gl;

    public FilterRenderer(Bitmap inputBitmap, Point size, boolean flip) {
        // Only the 2D texture buffer is rewritten later, by updateTextureCoords on each resize.
        cubeBuffer = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.CUBE_OES);
        textureBuffer = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.TEXTURE_0);
        cubeBuffer2D = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.CUBE_2D);
        textureBuffer2D = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.TEXTURE_0);

        bitmap = inputBitmap;
        flipVertically = flip;

        pendingTasks = new ArrayDeque<>();
        queuedTasks = new ArrayDeque<>();
    }

    /*
     * Dispatch new redraw request
     */

    public void requestRedraw() {
        synchronized (lock) {
            clearPending = true;
        }
        // If the renderer is not yet initialized, onDrawFrame returns early and the flag stays
        // set, so the first real frame is a clear.
        onDrawFrame(gl);
    }

    /*
     * Normalize the rotation angle and queue a resize of the render target
     */

    public void updateRotation(final int rotation, final int width, final int height) {
        int preset = rotation;

        // Negative angles wrap once: -90 becomes 270.
        if (preset < 0) {
            preset += 360;
        }

        // The same normalized rotation and view size queue nothing.
        if (this.rotation == preset && width == viewWidth && height == viewHeight) {
            return;
        }

        // The queued task reads this.rotation when it runs. Any later update made before the next
        // frame therefore applies to every queued resize.
        this.rotation = preset;

        queuedTasks.offer(() -> {
            viewWidth = width;
            viewHeight = height;

            // Quarter turns swap the dimensions. Example: a 1080x1920 view at 90 degrees renders
            // at 1920x1080.
            renderSize = new Size(
                    this.rotation == 90 || this.rotation == 270 ? viewHeight : viewWidth,
                    this.rotation == 90 || this.rotation == 270 ? viewWidth : viewHeight
            );

            // This runs inside onDrawFrame, so the GL objects are created while the context is
            // current.
            createRenderTarget(renderSize.getWidth(), renderSize.getHeight());

            updateSubFilterSize(subFilter, renderSize);

            updateTextureCoords(this.rotation);
        });
    }

    /*
     * Create bitmap texture
     */

    private void loadBitmap() {
        // Without a bitmap the error is reported and initialized stays false, so no frame draws.
        if (bitmap == null) {
            listener.onError();
            return;
        }

        String version = GLES20.glGetString(GLES20.GL_VERSION);

        if (version != null) {
            Logger.log(TAG, "OpenGL ES version: " + version);
        }

        try {
            // A texture id of -1 asks OpenGlUtils to create a new texture.
            bitmapTexture = OpenGlUtils.loadTexture(bitmap, -1, flipVertically);
        } catch (Exception exception) {
            exception.printStackTrace();
            listener.onError();
            return;
        }

        // The drawer and any current sub filter are set up only after the upload succeeds;
        // initialized is set last.
        drawer.init();

        if (subFilter != null) {
            subFilter.init();
        }

        initialized = true;

        // Draws a first frame right away.
        onDrawFrame(gl);
    }

    /*
     * Update and initialize new sub filter
     */

    public void setSubFilter(final BlendPipeline filter) {
        setPendingTask(new Runnable() {
            @Override
            public void run() {
                // The old pipeline is destroyed before the new one is initialized. The new one is
                // sized to the current renderSize; a null filter just removes the old one.
                if (subFilter != null) {
                    subFilter.destroy();
                    subFilter = null;
                }

                if (filter != null) {
                    filter.init();
                    updateSubFilterSize(filter, renderSize);
                }

                subFilter = filter;
            }
        });
    }

    private void setPendingTask(Runnable runnable) {
        synchronized (lock) {
            // Clearing keeps only the latest swap. Earlier swaps that have not run are dropped,
            // and their filters are never initialized.
            pendingTasks.clear();
            pendingTasks.add(runnable);
        }
    }

    protected void runTasks(Queue<Runnable> tasks) {
        synchronized (lock) {
            // Tasks run while the lock is held, so a setPendingTask call from another thread waits
            // until the queue has drained.
            while (!tasks.isEmpty()) {
                tasks.poll()
                     .run();
            }
        }
    }

    /*
     * Clean up and destroy all resources
     */

    public void release() {
        if (drawer != null) {
            drawer.destroy();
        }

        if (subFilter != null) {
            subFilter.destroy();
        }

        // The isRecycled check avoids recycling twice. Nulling the field makes a later loadBitmap
        // report an error.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap = null;
    }

    /*
     * Update the 2D texture coordinates for the given rotation
     */

    private void updateTextureCoords(final int rotation) {
        if (textureBuffer2D == null) {
            textureBuffer2D = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.TEXTURE_0);
        }

        textureBuffer2D.clear();
        // Overwrites the coordinates with GPUImage's table for this rotation, without flips.
        textureBuffer2D.put(TextureRotationUtil.getRotation(
                Rotation.fromInt(rotation),
                false,
                false
        ));
    }

    /*
     * Update sub filter size from given size
     */

    private void updateSubFilterSize(BlendPipeline filter, Size size) {
        if (filter == null) {
            return;
        }

        // Both size calls give the pipeline the same dimensions.
        filter.onOutputSizeChanged(size.getWidth(), size.getHeight());
        filter.setOutputSize(new Size(size.getWidth(), size.getHeight()));
    }

    /*
     * GlView.Renderer API
     */

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            if (clearPending) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                clearPending = false;
                return;
            }
        }

        // Pending tasks run before queued ones. A sub filter swapped in this frame is first sized
        // to the old renderSize, then resized by any queued resize that follows.
        runTasks(pendingTasks);
        runTasks(queuedTasks);

        // The first pass renders into renderTexture at renderSize.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTexture, 0);
        GLES20.glViewport(0, 0, renderSize.getWidth(), renderSize.getHeight());

        if (subFilter == null || bypassSubFilter) {
            drawer.onDraw(bitmapTexture, cubeBuffer, textureBuffer);
        } else {
            // The pipeline is given the offscreen framebuffer name before it draws the bitmap
            // texture.
            subFilter.setTextureId(framebuffer);
            subFilter.onDraw(bitmapTexture, cubeBuffer, textureBuffer);
        }

        // The second pass goes to the default framebuffer at view size, using the rotated 2D
        // coordinates to turn the render into view orientation.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        drawer.onDraw(renderTexture, cubeBuffer2D, textureBuffer2D);

        if (listener != null) {
            listener.onFrameRendered();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        loadBitmap();

        // Clears to white with zero alpha. Depth testing is off because all drawing is flat quads.
        GLES20.glClearColor(1, 1, 1, 0);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The stored rotation is reused, so only a change in view size queues a resize.
        updateRotation(rotation, width, height);
    }

    /*
     * Create render frame buffer and texture
     */

    private void createRenderTarget(int width, int height) {
        // The previous texture and framebuffer are deleted before new ones are made at the new
        // size, so resizes do not pile up GL objects.
        if (renderTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{renderTexture}, 0);
        }

        if (framebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        }

        renderTexture = GlUtils.createTexture(width, height)[0];
        framebuffer = GlUtils.createFramebuffers(1)[0];
    }

    /*
     * Disable sub filter if needed
     */

    public void setBypassSubFilter(boolean bypass) {
        // Read at the next onDrawFrame; it takes effect without any queued task.
        this.bypassSubFilter = bypass;
    }
}
