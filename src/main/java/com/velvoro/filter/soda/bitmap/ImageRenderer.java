/*
 * Renders a still picture offscreen. setImage or setBitmap supplies the source and configure sets
 * its orientation. render then builds a pbuffer EGL context, draws the source through the filter
 * and reads the pixels back. release tears down the filter and the EGL objects. One source serves
 * one render, since render uploads it and may recycle it. The display, context and surface fields
 * keep the EGL state so that release can find it.
 */
package com.velvoro.filter.soda.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.velvoro.filter.camera_common.filter.TextureFilter;
import com.velvoro.filter.camera_common.render2.CameraRenderer;
import com.velvoro.filter.camera_common.util.GlUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws one picture through a filter into an offscreen surface of width x height on the calling
 * thread, and reads the result back as a bitmap.
 */
public class ImageRenderer {

    private final int width;
    private final int height;
    private final GPUImageFilter filter;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Bitmap source;
    private boolean recycleSource;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public ImageRenderer(int width, int height, GPUImageFilter filter) {
        this.width = width;
        this.height = height;
        this.filter = filter;
    }

    public void configure(int rotation, boolean flipHorizontal, boolean flipVertical) {
        // Folds any angle into 0 to 359, negative ones included: -90 becomes ((-90 % 360) + 360) %
        // 360 = 270, and 450 becomes 90.
        this.rotation = ((rotation % 360) + 360) % 360;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /**
     * A JPEG or YUV_420_888 camera image.
     */
    public void setImage(Image image) {
        byte[] jpeg;
        // A JPEG image holds its compressed bytes in its single plane, which is copied out whole.
        // Any other format is turned into NV21 and compressed at quality 100, so both paths end as
        // JPEG bytes for BitmapFactory.
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(toNv21(image), ImageFormat.NV21, image.getWidth(), image.getHeight(), null)
                    .compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, out);
            jpeg = out.toByteArray();
        }
        setBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), true);
    }

    /**
     * recycleSource hands the bitmap over: it is recycled once it is drawn.
     */
    public void setBitmap(Bitmap bitmap, boolean recycleSource) {
        this.source = bitmap;
        this.recycleSource = recycleSource;
    }

    public Bitmap render() {
        setUpEgl();
        filter.init();
        filter.onOutputSizeChanged(width, height);
        if (filter instanceof TextureFilter) {
            ((TextureFilter) filter).setTextureId(0);
        }
        int texture = OpenGlUtils.loadTexture(source, OpenGlUtils.NO_TEXTURE, recycleSource);
        // Rotation and flips are carried by the texture coordinates, while the vertices stay the
        // fixed full-viewport quad from CUBE_2D.
        float[] coordinates = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        FloatBuffer textureBuffer = ByteBuffer.allocateDirect(coordinates.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(coordinates).position(0);

        // Framebuffer 0 is the pbuffer surface itself, which is the only surface of this context
        // and has the full width x height.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        filter.onDraw(texture, GlUtils.createFloatBuffer(CameraRenderer.OutputMode.CUBE_2D), textureBuffer);

        // Four bytes per RGBA pixel, so 1080x1440 needs 6,220,800 bytes. glReadPixels starts from
        // the bottom-left row, so the bitmap's first row is the bottom row of the GL output.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glDeleteTextures(1, new int[] {texture}, 0);
        // ARGB_8888 stores its bytes as R, G, B, A, which matches GL_RGBA. copyPixelsFromBuffer
        // reads from the buffer's position, so the buffer is rewound to 0 first.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        result.copyPixelsFromBuffer(pixels);
        return result;
    }

    public void release() {
        // The filter is destroyed while the context is still current, so its GL objects can be
        // freed; the context is detached afterwards. Resetting display makes a second release, or
        // one called without render, skip the EGL part.
        if (filter.isInitialized()) {
            filter.destroy();
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            display = EGL14.EGL_NO_DISPLAY;
        }
    }

    private void setUpEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for one config with 8-bit RGBA channels, ES 2 rendering and pbuffer support; the
        // pbuffer below matches the output size, so glReadPixels covers it exactly.
        EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /**
     * The Y plane, then V and U interleaved, row by row past each plane's padding.
     */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 holds a full-size Y plane and V/U at half resolution in both directions: 4x4 gives
        // 16 Y bytes plus 8 chroma bytes, and 4*4*3/2 = 24.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        for (int row = 0; row < height; row++) {
            ByteBuffer y = planes[0].getBuffer();
            for (int col = 0; col < width; col++) {
                nv21[offset++] = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // In YUV_420_888 planes[2] is V and planes[1] is U, and NV21 stores V first in
                // each pair.
                nv21[offset++] = planes[2].getBuffer().get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                nv21[offset++] = planes[1].getBuffer().get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }
        return nv21;
    }
}
