/*
 * A two-input GPUImage filter whose shader blends the second texture over the first by the second
 * texture's alpha, while the output keeps the first texture's alpha.
 */
package com.velvoro.filter.soda.render.blend.operation;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Replaces the picture with the second input wherever that input is opaque.
 */
public class ReplaceOperation extends GPUImageTwoInputFilter {

    /**
     * Example: a replacement alpha of 0.25 gives 75% base colour plus 25% replacement colour, and
     * an alpha of 0 leaves the base colour untouched.
     */
    private static final String REPLACE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 replacement = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, replacement.rgb, replacement.a), base.a);\n"
            + "}";

    public ReplaceOperation() {
        super(REPLACE_FRAGMENT_SHADER);
    }
}
