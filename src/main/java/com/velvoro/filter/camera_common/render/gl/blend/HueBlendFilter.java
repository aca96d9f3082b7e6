package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Hue: the layer's hue with the picture's saturation and luminosity.
 */
public class HueBlendFilter extends BlendFilter {

    public HueBlendFilter() {
        super("setLum(setSat(l, sat(b)), lum(b))");
    }
}
