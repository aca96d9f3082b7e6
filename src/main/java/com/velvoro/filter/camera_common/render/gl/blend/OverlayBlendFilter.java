package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Overlay: multiply in the picture's darks, screen in its lights.
 */
public class OverlayBlendFilter extends BlendFilter {

    public OverlayBlendFilter() {
        super("mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, b))");
    }
}
