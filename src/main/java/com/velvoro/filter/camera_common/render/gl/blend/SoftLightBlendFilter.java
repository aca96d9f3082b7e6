package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Soft light: a gentle overlay.
 */
public class SoftLightBlendFilter extends BlendFilter {

    public SoftLightBlendFilter() {
        super("(1.0 - 2.0 * l) * b * b + 2.0 * l * b");
    }
}
