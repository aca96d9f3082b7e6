package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Color burn: darkens the picture toward the layer.
 */
public class ColorBurnBlendFilter extends BlendFilter {

    public ColorBurnBlendFilter() {
        super("1.0 - (1.0 - b) / max(l, vec3(0.0001))");
    }
}
