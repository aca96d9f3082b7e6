/*
 * Creates the GL objects that the render passes share: direct float buffers holding the
 * full-viewport quad or rotated texture coordinates, an external OES texture for camera frames,
 * and framebuffers and RGBA textures to render into. Every method issues GLES20 calls, so it needs
 * the current context. The ids it returns belong to the caller, which must delete them. Texture
 * creation leaves GL_TEXTURE_2D unbound, while createOesTexture leaves its texture bound.
 */
package com.velvoro.filter.camera_common.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.velvoro.filter.camera_common.render2.CameraRenderer.OutputMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Buffers, textures and framebuffers for the render passes; call on the GL thread.
 */
public class GlUtils {

    /**
     * A full-viewport quad as a triangle strip.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The quad for the CUBE modes, or the texture coordinates rotated by a TEXTURE mode's angle.
     */
    public static FloatBuffer createFloatBuffer(OutputMode mode) {
        // Each TEXTURE mode yields the unflipped coordinates for its angle. Any mode not listed,
        // such as CUBE_2D, falls to the default and gets VERTEX_COORDS.
        float[] coords;
        switch (mode) {
            case TEXTURE_0:
                coords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
                break;
            case TEXTURE_90:
                coords = TextureRotationUtil.getRotation(Rotation.ROTATION_90, false, false);
                break;
            case TEXTURE_180:
                coords = TextureRotationUtil.getRotation(Rotation.ROTATION_180, false, false);
                break;
            case TEXTURE_270:
                coords = TextureRotationUtil.getRotation(Rotation.ROTATION_270, false, false);
                break;
            default:
                coords = VERTEX_COORDS;
        }
        // Four bytes per float, so eight coordinates take 32 bytes. GL reads client arrays from
        // direct buffers in native order. position(0) after put makes the reader start at the
        // first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }

    /**
     * One GL_TEXTURE_EXTERNAL_OES texture for a SurfaceTexture.
     */
    public static int[] createOesTexture() {
        // Linear filtering and edge clamping are set because external OES textures allow neither
        // mipmaps nor repeat wrapping.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures;
    }

    /**
     * Only generates names; a framebuffer has no storage until the caller attaches a texture to
     * it.
     */
    public static int[] createFramebuffers(int count) {
        int[] framebuffers = new int[count];
        GLES20.glGenFramebuffers(count, framebuffers, 0);
        return framebuffers;
    }

    /**
     * All the public overloads funnel into the private createTextures, and those without filter
     * arguments use GL_LINEAR for both.
     */
    public static int[] createTexture(int width, int height) {
        return createTextures(width, height, 1, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    }

    public static int[] createTexture(int width, int height, int minFilter, int magFilter) {
        return createTextures(width, height, 1, minFilter, magFilter);
    }

    public static int[] createTextures(int width, int height, int count) {
        return createTextures(width, height, count, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    }

    /**
     * Empty RGBA render targets of the given size.
     */
    private static int[] createTextures(int width, int height, int count, int minFilter, int magFilter) {
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Null data allocates width x height RGBA storage with undefined contents, ready to
            // serve as a color attachment; a 1080x1920 texture takes 1080*1920*4 = 8,294,400
            // bytes.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Unbinding afterwards keeps later GL_TEXTURE_2D calls from changing the last texture
        // created here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures;
    }
}
