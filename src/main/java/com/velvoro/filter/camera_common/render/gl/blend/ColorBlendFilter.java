package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Color: the layer's hue and saturation with the picture's luminosity.
 */
public class ColorBlendFilter extends BlendFilter {

    public ColorBlendFilter() {
        super("setLum(l, lum(b))");
    }
}
