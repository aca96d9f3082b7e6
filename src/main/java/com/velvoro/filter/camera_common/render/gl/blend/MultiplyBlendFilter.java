package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Multiply: darkens by the layer.
 */
public class MultiplyBlendFilter extends BlendFilter {

    public MultiplyBlendFilter() {
        super("b * l");
    }
}
