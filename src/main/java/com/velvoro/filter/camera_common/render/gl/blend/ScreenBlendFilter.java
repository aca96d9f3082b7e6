package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Screen: lightens by the layer.
 */
public class ScreenBlendFilter extends BlendFilter {

    public ScreenBlendFilter() {
        super("1.0 - (1.0 - b) * (1.0 - l)");
    }
}
