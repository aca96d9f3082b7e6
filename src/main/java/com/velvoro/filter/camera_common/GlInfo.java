package com.velvoro.filter.camera_common;

import javax.microedition.khronos.opengles.GL10;

/**
 * Limits of the GL context, read once a context exists.
 */
public class GlInfo {

    /**
     * 0 until query has run on a GL thread.
     */
    public static int maxTextureSize;

    public static void query(GL10 gl) {
        int[] size = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
        maxTextureSize = size[0];
    }
}
