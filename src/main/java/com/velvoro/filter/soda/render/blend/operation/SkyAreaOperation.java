/*
 * A single-input GPUImage filter that keeps the picture's colours and writes a sky score into
 * alpha. The score is scaled by a detection uniform that is switched between 1 and 0. The
 * uniform's location is looked up once the program exists, and the stored flag is sent again on
 * initialization so that a value set earlier takes effect.
 */
package com.velvoro.filter.soda.render.blend.operation;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Finds the sky in the picture: the picture comes out with an alpha of how sky-like each pixel is
 * (blue over red and green, and bright), or of 0 while detection is off.
 */
public class SkyAreaOperation extends GPUImageFilter {

    /**
     * Example: colour (0.3, 0.5, 0.9) has a blue lead of 0.9 − 0.45 = 0.45, so blueness is 1. Its
     * luma with weights 0.3/0.59/0.11 is about 0.48, so brightness is about 0.67, and alpha is
     * about 0.67 while detection is on.
     */
    private static final String SKY_AREA_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float detection;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float blueness = smoothstep(0.02, 0.2, color.b - max(color.r, color.g) * 0.9);\n"
            + "    lowp float brightness = smoothstep(0.3, 0.6, dot(color.rgb, vec3(0.3, 0.59, 0.11)));\n"
            + "    gl_FragColor = vec4(color.rgb, blueness * brightness * detection);\n"
            + "}";

    private int detectionLocation;
    private boolean detectionEnabled = true;

    public SkyAreaOperation() {
        super(NO_FILTER_VERTEX_SHADER, SKY_AREA_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        detectionLocation = GLES20.glGetUniformLocation(getProgram(), "detection");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDetectionEnabled(detectionEnabled);
    }

    public void setDetectionEnabled(boolean enabled) {
        detectionEnabled = enabled;
        setFloat(detectionLocation, enabled ? 1f : 0f);
    }
}
