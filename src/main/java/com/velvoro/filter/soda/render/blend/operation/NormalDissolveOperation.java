package com.velvoro.filter.soda.render.blend.operation;

import com.velvoro.filter.camera_common.render.gl.blend.NormalBlendFilter;

/**
 * Dissolves an image layer into the picture by the layer's opacity.
 */
public class NormalDissolveOperation extends NormalBlendFilter {
}
