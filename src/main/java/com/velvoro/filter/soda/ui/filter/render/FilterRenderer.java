/*
 * GLSurfaceView renderer that uploads one bitmap as a texture and draws each frame in two passes.
 * The first pass draws off-screen, into a texture attached to a framebuffer at a rotation-adjusted
 * size, through either the plain GPUImage filter or a blend pipeline. The second pass draws that
 * texture to the screen with rotated texture coordinates. Rotation and view-size changes are
 * queued and applied on the GL thread at the start of the next drawn frame, which rebuilds the
 * off-screen targets and updates the pipeline size and coordinates. outputBitmap and callback are
 * read in initGl, so they need to be set before the surface is created.
 */
package com.velvoro.filter.soda.ui.filter.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.velvoro.filter.camera_common.util.GlUtils;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.render2.CameraRenderer;
import com.velvoro.filter.soda.blend.pipeline.BlendPipeline;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "FilterRenderer";

    /**
     * Passed to loadTexture when the bitmap is uploaded.
     */
    protected boolean flipped;
    private FloatBuffer vertexBuffer = GlUtils.createFloatBuffer ( CameraRenderer.OutputMode.CUBE_OES);
    private FloatBuffer textureBuffer = GlUtils.createFloatBuffer ( CameraRenderer.OutputMode.TEXTURE_0);
    private FloatBuffer secondVertexBuffer = GlUtils.createFloatBuffer ( CameraRenderer.OutputMode.CUBE_2D);
    private FloatBuffer secondTextureBuffer;

    private int rotation;
    /**
     * View size, with width and height swapped for 90 and 270 degrees; it is used for the
     * off-screen viewport.
     */
    private Size frameSize;

    private int viewWidth;
    private int viewHeight;

    protected Bitmap outputBitmap;
    private int textureId;
    private GPUImageFilter primaryFilter = new GPUImageFilter ();
    private BlendPipeline secondaryFilter;
    /**
     * When true, the primary filter draws the off-screen pass even if a pipeline is present.
     */
    private boolean bypassSecondary;

    private GL10 gl;
    private boolean initialized;
    /**
     * Both queues are drained under lock at the start of each drawn frame, pendingTasks first.
     */
    private final Queue <Runnable> pendingTasks = new ArrayDeque <> ();
    private final Queue <Runnable> postDrawTasks = new ArrayDeque <> ();
    private final Object lock = new Object ();

    /**
     * A frame drawn while this is set only clears the screen and skips rendering.
     */
    private boolean clearRequested;
    protected RenderCallback callback;
    /**
     * In createTargets, -1 means there is no existing texture or framebuffer to delete.
     */
    private int renderTextureId;
    private int framebufferId;

    protected interface RenderCallback {
        void onFrameRendered ();
        void onInitFailed ();
    }

    /**
     * Example: (-90, 1080, 1920) stores rotation 270 and queues a task that sets frameSize to
     * 1920x1080. Rotation is stored at once, but view size only when the task runs, so a second
     * identical call before the next frame queues again.
     */
    protected void updateRotation ( int requestedRotation, int width, int height) {
        // Negative angles are wrapped once, so -90 becomes 270. An unchanged rotation and view size
        // schedule nothing.
        if (requestedRotation < 0) {
            requestedRotation += 360;
        }

        if (rotation == requestedRotation && width == viewWidth && height == viewHeight) {
            return;
        }

        rotation = requestedRotation;
        // Swap width and height for portrait rotations on the GL thread
        postDrawTasks.offer ( () -> {
            viewWidth = width;
            viewHeight = height;
            frameSize = new Size ((rotation == 90 || rotation == 270) ? viewHeight : viewWidth,
                    (rotation == 90 || rotation == 270) ? viewWidth : viewHeight);
            createTargets ( frameSize.getWidth (), frameSize.getHeight ());
            updateSecondaryFilter ( secondaryFilter, frameSize);
            updateTextureCoords ( rotation);
        });
    }

    /**
     * A missing bitmap or a failed upload reports onInitFailed and leaves initialized false, so
     * onDrawFrame keeps returning early. Passing -1 to loadTexture asks it for a new texture.
     */
    private void initGl () {
        if (outputBitmap == null) {
            callback.onInitFailed ();
            return;
        }
        String version = GLES20.glGetString ( GLES20.GL_VERSION);
        if (version != null) {
            com.velvoro.filter.camera_common.util.Logger.debug ( TAG, "OpenGL ES version: " + version);
        }
        try {
            textureId = OpenGlUtils.loadTexture ( outputBitmap, -1, flipped);
        } catch (Exception e) {
            e.printStackTrace ();
            callback.onInitFailed ();
            return;
        }
        primaryFilter.init ();
        if (secondaryFilter != null) {
            secondaryFilter.init ();
        }

        initialized = true;

        // Draws one frame right away once setup has succeeded.
        onDrawFrame ( gl);
    }

    /**
     * Runs tasks in FIFO order while holding lock; tasks queued by a running task run in the same
     * pass.
     */
    protected void runAll ( Queue <Runnable> queue) {
        synchronized (lock) {
            while (!queue.isEmpty ()) {
                queue.poll ().run ();
            }
        }
    }

    private void updateTextureCoords ( int rotation) {
        if (secondTextureBuffer == null) {
            secondTextureBuffer = GlUtils.createFloatBuffer ( CameraRenderer.OutputMode.TEXTURE_0);
        }
        // Rotation.fromInt rejects angles other than 0, 90, 180 and 270.
        float[] textureCoordinates = TextureRotationUtil.getRotation ( Rotation.fromInt ( rotation), false, false);
        secondTextureBuffer.clear ();
        secondTextureBuffer.put ( textureCoordinates);
    }

    private void updateSecondaryFilter ( BlendPipeline filter, Size size) {
        if (filter == null) {
            return;
        }

        // Both setOutputSize forms receive the same size.
        filter.setOutputSize ( size.getWidth (), size.getHeight ());
        filter.setOutputSize ( new Size ( size.getWidth (), size.getHeight ()));
    }

    @Override
    public void onDrawFrame ( GL10 gl) {
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            // The clear flag is read and reset under the same lock.
            if (clearRequested) {
                GLES20.glClear ( GLES20.GL_COLOR_BUFFER_BIT);
                clearRequested = false;
                return;
            }
        }

        runAll ( pendingTasks);
        runAll ( postDrawTasks);

        // render
        GLES20.glBindFramebuffer ( GLES20.GL_FRAMEBUFFER, framebufferId);
        // The current off-screen texture is attached before each first pass, since createTargets
        // may have replaced it.
        GLES20.glFramebufferTexture2D ( GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTextureId, 0);
        GLES20.glViewport ( 0, 0, frameSize.getWidth (), frameSize.getHeight ());

        // The pipeline is used only when it exists and bypass is off; it is handed the framebuffer
        // id before drawing the source texture.
        if (secondaryFilter == null || bypassSecondary) {
            primaryFilter.onDraw ( textureId, vertexBuffer, textureBuffer);
        } else {
            secondaryFilter.setTextureId ( framebufferId);
            secondaryFilter.onDraw ( textureId, vertexBuffer, textureBuffer);
        }
        // The second pass goes to the default framebuffer 0 at view size and samples the
        // off-screen texture through the rotated coordinates.
        GLES20.glViewport ( 0, 0, viewWidth, viewHeight);
        GLES20.glBindFramebuffer ( GLES20.GL_FRAMEBUFFER, 0);
        primaryFilter.onDraw ( renderTextureId, secondVertexBuffer, secondTextureBuffer);
        if (callback != null) {
            callback.onFrameRendered ();
        }
    }

    @Override
    public void onSurfaceCreated ( GL10 gl, EGLConfig config) {
        this.gl = gl;
        initGl ();
        // This white clear color is what a requested clear shows.
        GLES20.glClearColor ( 1.0f, 1.0f, 1.0f, 0.0f);
        GLES20.glDisable ( GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged ( GL10 gl, int width, int height) {
        // Keeps the current rotation, so only a real size change schedules work.
        updateRotation ( rotation, width, height);
    }

    /**
     * Deletes the previous texture and framebuffer, then allocates new ones at the given size.
     */
    private void createTargets ( int width, int height) {
        if (renderTextureId != -1) {
            GLES20.glDeleteTextures ( 1, new int [] { renderTextureId}, 0);
        }
        if (framebufferId != -1) {
            GLES20.glDeleteFramebuffers ( 1, new int [] { framebufferId}, 0);
        }
        renderTextureId = GlUtils.createTexture ( width, height) [0];
        framebufferId = GlUtils.createFramebuffers ( 1) [0];
    }
}
