package com.velvoro.filter.camera_common.render.gl.blend;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;

/**
 * A blend mode of the second texture over the first, faded in by the layer's alpha times the mix.
 * Subclasses give the mode as a GLSL expression of base and overlay that yields a vec3.
 */
public class BlendFilter extends GPUImageMixBlendFilter {

    /**
     * Separable-mode and non-separable-mode helpers of the compositing blend modes.
     */
    private static final String HELPERS = ""
            + "lowp float lum(lowp vec3 c) { return dot(c, vec3(0.3, 0.59, 0.11)); }\n"
            + "lowp vec3 clipColor(lowp vec3 c) {\n"
            + "    lowp float l = lum(c);\n"
            + "    lowp float n = min(min(c.r, c.g), c.b);\n"
            + "    lowp float x = max(max(c.r, c.g), c.b);\n"
            + "    if (n < 0.0) c = l + (c - l) * l / (l - n);\n"
            + "    if (x > 1.0) c = l + (c - l) * (1.0 - l) / (x - l);\n"
            + "    return c;\n"
            + "}\n"
            + "lowp vec3 setLum(lowp vec3 c, lowp float l) { return clipColor(c + (l - lum(c))); }\n"
            + "lowp float sat(lowp vec3 c) { return max(max(c.r, c.g), c.b) - min(min(c.r, c.g), c.b); }\n"
            + "lowp vec3 setSat(lowp vec3 c, lowp float s) {\n"
            + "    lowp float n = min(min(c.r, c.g), c.b);\n"
            + "    lowp float x = max(max(c.r, c.g), c.b);\n"
            + "    return x > n ? (c - n) * s / (x - n) : vec3(0.0);\n"
            + "}\n";

    public BlendFilter(String blendExpression) {
        super(""
                + "varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float mixturePercent;\n"
                + HELPERS
                + "void main() {\n"
                + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    lowp vec3 b = base.rgb;\n"
                + "    lowp vec3 l = overlay.rgb;\n"
                + "    lowp vec3 blended = " + blendExpression + ";\n"
                + "    gl_FragColor = vec4(mix(b, clamp(blended, 0.0, 1.0), overlay.a * mixturePercent), base.a);\n"
                + "}", 1.0f);
    }
}
