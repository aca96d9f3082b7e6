package com.velvoro.filter.camera_common.render.gl.blend;

/**
 * Vivid light: color burn by the layer's darks, color dodge by its lights.
 */
public class VividLightBlendFilter extends BlendFilter {

    public VividLightBlendFilter() {
        super("mix(1.0 - (1.0 - b) / max(2.0 * l, vec3(0.0001)), b / max(2.0 * (1.0 - l), vec3(0.0001)), step(0.5, l))");
    }
}
