package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Pin light: keeps the darker of picture and layer in the layer's darks, the lighter in its lights.
 */
public class PinLightBlendFilter extends BlendFilter {

    public PinLightBlendFilter() {
        super("mix(min(b, 2.0 * l), max(b, 2.0 * l - 1.0), step(0.5, l))");
    }
}
