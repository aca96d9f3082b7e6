package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Hard light: multiply or screen by the layer's darks and lights.
 */
public class HardLightBlendFilter extends BlendFilter {

    public HardLightBlendFilter() {
        super("mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, l))");
    }
}
