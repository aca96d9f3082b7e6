package com.velvoro.filter.soda.render.blend.operation;

import com.velvoro.filter.camera_common.render.gl.blend.NormalBlendFilter;

/**
 * Lays the sky layer over the picture where the layer's alpha (the sky mask) lets it through.
 */
public class SkyOperation extends NormalBlendFilter {
}
