package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Linear light: adds the layer's lights and subtracts its darks.
 */
public class LinearLightBlendFilter extends BlendFilter {

    public LinearLightBlendFilter() {
        super("b + 2.0 * l - 1.0");
    }
}
