package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * The layer over the picture.
 */
public class NormalBlendFilter extends BlendFilter {

    public NormalBlendFilter() {
        super("l");
    }
}
