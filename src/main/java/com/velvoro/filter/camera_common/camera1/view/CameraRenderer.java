/*
 * Renders camera preview frames on the GL thread in three passes. The OES filter draws the camera
 * texture into texture A through an offscreen framebuffer, the user filter or a pass-through draws
 * A into texture B, and B is drawn to the screen. The SurfaceTexture is created in
 * onSurfaceCreated and handed to the listener so the camera can feed it. Filter swaps and
 * framebuffer rebuilds requested from other threads are queued and run at the start of the next
 * frame. setPreviewSize computes center-crop texture coordinates and the offscreen size and
 * enables drawing; pause disables it.
 */
package com.velvoro.filter.camera_common.camera1.view;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import com.velvoro.filter.camera_common.GlInfo;
import com.velvoro.filter.camera_common.filter.GlFilter;
import com.velvoro.filter.camera_common.filter.TextureFilter;
import com.velvoro.filter.camera_common.util.GlUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "CameraRenderer";

    /**
     * Draws the camera's OES texture into a 2D texture in the first pass.
     */
    private GlFilter oesFilter = new GlFilter();

    /**
     * Used for the second pass when no user filter is set, and for the final draw to the screen in
     * every frame.
     */
    private GPUImageFilter passFilter = new GPUImageFilter();
    private TextureFilter userFilter = null;

    private SurfaceTexture surfaceTexture;

    /**
     * View size from onSurfaceChanged; it sets the final viewport and the area that captures read.
     */
    private Size surfaceSize = new Size(1080, 1920);
    /**
     * Size of the offscreen textures: the preview minus the cropped margins, swapped for sideways
     * rotations.
     */
    private Size outputSize = new Size(1080, 1920);
    private Size previewSize = new Size(1080, 1920);

    private Rotation rotation = Rotation.NORMAL;

    private boolean flipHorizontal;
    private boolean flipVertical;

    /**
     * GL names of the camera texture, the single offscreen framebuffer and its two color targets;
     * A and B are rebuilt together.
     */
    private int oesTextureId;
    private int framebufferId;
    private int textureA;
    private int textureB;

    /**
     * Pending still captures; each frame serves at most one.
     */
    private final Queue<CaptureRequest> captureRequests = new ArrayDeque<>();

    /**
     * Work for the GL thread; filterActions is guarded by its own lock, sizeActions is drained
     * without one.
     */
    private final Queue<Runnable> filterActions = new ArrayDeque<>();
    private final Queue<Runnable> sizeActions   = new ArrayDeque<>();

    /**
     * ready is set only in updateCropping and cleared by pause. lastUpdateNanos starts at the
     * maximum, so no frame timestamp exceeds it until cropping has been computed once.
     */
    private boolean ready          = false;
    private long    lastUpdateNanos = Long.MAX_VALUE;

    /**
     * Quad for the offscreen passes; textureBuffer is overwritten with cropped, rotated
     * coordinates in updateCropping.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    private FloatBuffer displayVertexBuffer;
    private FloatBuffer displayTextureBuffer;

    private PreviewSurfaceListener callback;

    /**
     * Buffers start from OutputMode presets of the render2 renderer; textureBuffer's contents are
     * replaced once cropping runs.
     */
    private CameraRenderer() {
        this.vertexBuffer = GlUtils.createFloatBuffer(com.velvoro.filter.camera_common.render2.CameraRenderer.OutputMode.CUBE_OES);
        this.textureBuffer =
                GlUtils.createFloatBuffer(com.velvoro.filter.camera_common.render2.CameraRenderer.OutputMode.TEXTURE_90);

        this.displayVertexBuffer =
                GlUtils.createFloatBuffer(com.velvoro.filter.camera_common.render2.CameraRenderer.OutputMode.CUBE_2D);
        this.displayTextureBuffer =
                GlUtils.createFloatBuffer(com.velvoro.filter.camera_common.render2.CameraRenderer.OutputMode.TEXTURE_0);
    }

    /**
     * The listener must be in place before the GL thread calls onSurfaceCreated, which uses it.
     */
    static CameraRenderer create(PreviewSurfaceListener callback) {
        final CameraRenderer renderer = new CameraRenderer();
        renderer.callback = callback;
        return renderer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GlInfo.query(gl);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Each filter is initialized again on every surface creation, and its earlier state is
        // destroyed first if it was initialized.
        if (passFilter.isInitialized()) {
            passFilter.destroy();
        }
        passFilter.init();

        if (oesFilter.isInitialized()) {
            oesFilter.destroy();
        }
        oesFilter.init();

        if (userFilter != null) {
            if (userFilter.isInitialized()) {
                userFilter.destroy();
            }
            userFilter.init();
        }
        // A new OES texture and SurfaceTexture are made for each created surface; the listener
        // then attaches the camera to it.
        oesTextureId = GlUtils.createOesTexture()[0];
        surfaceTexture = new SurfaceTexture(oesTextureId);
        callback.onTextureAvailable(surfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Cropping is not recomputed here; it uses this size the next time setPreviewSize runs.
        surfaceSize = new Size(width, height);
        callback.onTextureSizeChanged(surfaceSize.getWidth(),
                                      surfaceSize.getHeight(),
                                      surfaceTexture);
    }

    void release() {
        //Nothing to release before the surface was created
        if (surfaceTexture == null) {
            return;
        }
        // Frame callbacks are stopped before the SurfaceTexture and its OES texture are freed.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[] {oesTextureId}, 0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Frames are skipped until setPreviewSize has computed cropping, and again after pause.
        if (!ready) {
            return;
        }
        // Both queues run before drawing, so textures and filters match the current output size in
        // this frame.
        runPendingSizeActions();
        runPendingFilterActions();
        //*************** camera preview texture to texture A
        GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                                      GLES20.GL_COLOR_ATTACHMENT0,
                                      GLES20.GL_TEXTURE_2D,
                                      textureA,
                                      0);
        // textureBuffer carries the cropped and rotated coordinates, so cropping and rotation
        // happen in this pass.
        oesFilter.onDraw(oesTextureId, vertexBuffer, textureBuffer);
        //*************** texture A through user filter to texture B
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                                      GLES20.GL_COLOR_ATTACHMENT0,
                                      GLES20.GL_TEXTURE_2D,
                                      textureB,
                                      0);
        if (userFilter != null) {
            userFilter.setTextureId(framebufferId);
            // The second pass uses the plain display coordinates, since rotation and cropping were
            // applied in the first pass.
            userFilter.onDraw(textureA, vertexBuffer, displayTextureBuffer);
        } else {
            passFilter.onDraw(textureA, vertexBuffer, displayTextureBuffer);
        }
        //*************** texture B to display
        GLES20.glViewport(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight());
        // Binding 0 returns to the window surface for the last pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        passFilter.onDraw(textureB, displayVertexBuffer, displayTextureBuffer);

        // A capture reads the window surface right after the final draw.
        captureFrame();
        if (surfaceTexture != null) {
            // Latches the newest camera image into the OES texture after drawing, so each draw
            // shows the image latched on the previous frame.
            surfaceTexture.updateTexImage();
        }
    }

    void onIdle() {
    }

    /**
     * Only the latest pending filter is applied. The swap runs on the GL thread, and null means
     * frames go through passFilter. The queue is changed under the lock that its drain holds.
     */
    void setFilter(TextureFilter filter) {
        synchronized (filterActions) {
            filterActions.clear();
            filterActions.add(() -> {
                // On the GL thread the old filter is destroyed before the new one is initialized
                // and sized to the current output size.
                if (this.userFilter != null) {
                    this.userFilter.destroy();
                }
                this.userFilter = filter;
                if (this.userFilter != null) {
                    this.userFilter.init();
                    this.userFilter.setOutputSize(outputSize.getWidth(),
                                                  outputSize.getHeight());
                }
            });
        }
    }

    /**
     * Cropping and outputSize are computed at once on the caller's thread, and drawing is enabled;
     * rebuilding textures and resizing filters is queued for the next frame.
     */
    void setPreviewSize(Size size) {
        previewSize = new Size(size.getWidth(), size.getHeight());
        updateCropping();

        sizeActions.add(() -> {
            recreateFramebuffers();
            updateFilterSizes();
        });
    }

    void pause() {
        ready = false;
    }

    /**
     * Only stored; it takes effect when setPreviewSize next recomputes cropping.
     */
    void setRotation(int degrees, boolean flipHorizontally, boolean flipVertically) {
        this.rotation = Rotation.fromInt(degrees);
        this.flipHorizontal = flipHorizontally;
        this.flipVertical = flipVertically;
    }

    /**
     * Time of the last cropping update, compared by the view against frame timestamps.
     */
    long getLastUpdateNanos() {
        return lastUpdateNanos;
    }

    /**
     * Deletes the old framebuffer and both textures before making new ones at outputSize; on the
     * first call the names are 0, which glDelete calls ignore. Texture B uses nearest filtering.
     */
    private void recreateFramebuffers() {
        GLES20.glDeleteTextures(2, new int[] {textureA, textureB}, 0);
        GLES20.glDeleteFramebuffers(1, new int[] {framebufferId}, 0);
        framebufferId = GlUtils.createFramebuffers(1)[0];
        textureA = GlUtils.createTexture(outputSize.getWidth(), outputSize.getHeight())[0];
        textureB = GlUtils.createTexture(outputSize.getWidth(),
                                         outputSize.getHeight(),
                                         GL10.GL_NEAREST,
                                         GL10.GL_NEAREST)[0];
    }

    private void updateFilterSizes() {
        // passFilter learns the size through onOutputSizeChanged, the other filters through
        // setOutputSize.
        passFilter.onOutputSizeChanged(outputSize.getWidth(), outputSize.getHeight());
        oesFilter.setOutputSize(outputSize.getWidth(), outputSize.getHeight());
        if (userFilter != null) {
            userFilter.setOutputSize(outputSize.getWidth(), outputSize.getHeight());
        }
    }

    private void runPendingSizeActions() {
        while (!sizeActions.isEmpty()) {
            sizeActions.poll()
                       .run();
        }
    }

    private void runPendingFilterActions() {
        // Running the actions under the lock makes a concurrent setFilter wait until the current
        // swap completes.
        synchronized (filterActions) {
            while (!filterActions.isEmpty()) {
                filterActions.poll()
                             .run();
            }
        }
    }

    /**
     * Serves one request per frame on the GL thread; the callback may receive null if reading
     * pixels fails.
     */
    private void captureFrame() {
        if (captureRequests.isEmpty()) {
            return;
        }
        final CaptureRequest request = captureRequests.poll();
        request.callback.onCaptureStarted();
        Bitmap bitmap = readBitmap(0,
                                   0,
                                   surfaceSize.getWidth(),
                                   surfaceSize.getHeight(),
                                   request.width);
        request.callback.onCaptureFinished(bitmap);
    }

    /**
     * Reads the central half-width, half-height block of the bound framebuffer and scales it to
     * scaledWidth by nearest sampling, keeping its aspect ratio. Example: a 1080x1920 surface
     * reads a 540x960 block from 270,480; with scaledWidth 270 the output is 270x480, both scale
     * factors are 2, and output pixel (i,j) takes source row 2i, column 2j.
     */
    private Bitmap readBitmap(int x,
                              int y,
                              int width,
                              int height,
                              int scaledWidth) throws OutOfMemoryError {
        int    firstX;
        int    firstY;
        int    bitmapWidth;
        int    bitmapHeight;
        int    scaledHeight;
        float  scaleX;
        float  scaleY;
        int[]  colors;
        int[]  colorsOut;
        int    destOffset;
        int    sourceOffset;
        Bitmap bitmap;

        firstX = width / 4;
        firstY = height / 4;
        bitmapWidth = width / 2;
        bitmapHeight = height / 2;
        scaledHeight = (int) ((float) scaledWidth
                * ((float) bitmapHeight
                / (float) bitmapWidth));
        colors = new int[bitmapWidth
                * bitmapHeight];
        colorsOut = new int[scaledWidth
                * scaledHeight];
        IntBuffer buffer = IntBuffer.wrap(colors);
        buffer.position(0);
        scaleX = (float) bitmapWidth
                / scaledWidth;
        scaleY = (float) bitmapHeight
                / scaledHeight;
        // A GLException while reading returns null instead of a bitmap.
        try {
            GLES20.glReadPixels(firstX,
                                firstY,
                                bitmapWidth,
                                bitmapHeight,
                                GLES20.GL_RGBA,
                                GLES20.GL_UNSIGNED_BYTE,
                                buffer);
            for (int i = 0; i
                    < scaledHeight; ++i) {
                for (int j = 0; j
                        < scaledWidth; ++j) {
                    // each row starts on a whole source row
                    sourceOffset = (int) ((int) (i
                            * scaleY)
                            * bitmapWidth
                            + j
                            * scaleX);
                    // rows are flipped vertically and red/blue swapped
                    destOffset = ((scaledHeight
                            - i
                            - 1) * scaledWidth) + j;
                    // Example: a read value 0xFF112233 becomes 0xFF332211.
                    colorsOut[destOffset] = (colors[sourceOffset] & 0xFF00FF00) | ((colors[sourceOffset]
                            << 16) & 0x00FF0000) | ((colors[sourceOffset]
                            >> 16) & 0x000000FF);
                }
            }
        } catch (GLException e) {

            return null;
        }
        // RGB_565 drops alpha and lowers color depth.
        bitmap = Bitmap.createBitmap(colorsOut, scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
        return bitmap;
    }

    /**
     * Center-crops the preview to the surface's aspect ratio. The surface is swapped for sideways
     * rotations so it is compared in preview orientation. The preview is then scaled by the larger
     * ratio so it covers the surface, and the overflow on each side becomes xCrop or yCrop as a
     * fraction of the texture.
     */
    private void updateCropping() {
        Size currentSize = new Size(surfaceSize.getWidth(), surfaceSize.getHeight());
        if (!isUpright(rotation)) {
            currentSize = new Size(currentSize.getHeight(), currentSize.getWidth());
        }
        final float widthRatio       = (float) currentSize.getWidth()
                / (float) previewSize.getWidth();
        final float heightRatio      = (float) currentSize.getHeight()
                / (float) previewSize.getHeight();
        final float ratio            = Math.max(widthRatio, heightRatio);
        final Size  scaledImageSize  = new Size(Math.round(previewSize.getWidth()
                                                                   * ratio),
                                                Math.round(previewSize.getHeight()
                                                                   * ratio));
        final float scaledWidthRatio = scaledImageSize.getWidth()
                / (float) currentSize.getWidth();
        final float scaledHeightRatio = scaledImageSize.getHeight()
                / (float) currentSize.getHeight();
        // Example: NORMAL rotation, surface 1000x1000, preview 1000x2000 gives ratio 1, scaled
        // size 1000x2000, xCrop 0 and yCrop (1 - 0.5) / 2 = 0.25, so outputSize becomes 1000x1000.
        final float xCrop = (1f
                - 1
                / scaledWidthRatio) / 2f;
        final float yCrop = (1f
                - 1
                / scaledHeightRatio) / 2f;
        // Base coordinates for the rotation and flips come from TextureRotationUtil, and each is
        // pulled inward by its axis crop.
        final float[] textureCoordinates = TextureRotationUtil.getRotation(rotation,
                                                 flipHorizontal,
                                                 flipVertical);
        final float[] croppedTexture = new float[] {
                adjustCrop(textureCoordinates[0],
                           xCrop),
                adjustCrop(textureCoordinates[1],
                           yCrop),
                adjustCrop(textureCoordinates[2],
                           xCrop),
                adjustCrop(textureCoordinates[3],
                           yCrop),
                adjustCrop(textureCoordinates[4],
                           xCrop),
                adjustCrop(textureCoordinates[5],
                           yCrop),
                adjustCrop(textureCoordinates[6],
                           xCrop),
                adjustCrop(textureCoordinates[7],
                           yCrop),
        };
        // clear resets position and limit before the put; position 0 afterwards lets GL read from
        // the start.
        textureBuffer.clear();
        textureBuffer.put(croppedTexture)
                     .position(0);
        // The kept part of the preview in preview orientation, swapped for sideways rotations to
        // match the drawn frame.
        outputSize = new Size(previewSize.getWidth()
                                      - (int) (xCrop
                        * 2f
                        * previewSize.getWidth()),
                              previewSize.getHeight()
                                      - (int) (yCrop
                                      * 2f
                                      * previewSize.getHeight()));
        if (!isUpright(rotation)) {
            outputSize = new Size(outputSize.getHeight(), outputSize.getWidth());
        }
        // Marks when cropping changed and enables drawing.
        lastUpdateNanos = System.nanoTime();
        ready = true;
    }

    private boolean isUpright(Rotation rotation) {
        return rotation == Rotation.NORMAL
                || rotation == Rotation.ROTATION_180;
    }

    /**
     * A non-zero coordinate becomes 1 - crop and zero becomes crop, so with crop 0.25 the span
     * 0..1 shrinks to 0.25..0.75.
     */
    private float adjustCrop(float initialCoordinate, float crop) {
        return initialCoordinate
                != 0
                ? 1
                - crop
                : crop;
    }
}
