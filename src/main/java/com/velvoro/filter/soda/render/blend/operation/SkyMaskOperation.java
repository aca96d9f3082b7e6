/*
 * A GPUImage mix-blend filter that passes the picture's colours through and sets alpha from a mask
 * texture's red channel times the mix; the constructor sets the mix to 1. The maskApplied uniform
 * is 1 only while both active and maskEnabled are true. Every setter and initialization recomputes
 * it through applyMask, so the two flags may be set in any order.
 */
package com.velvoro.filter.soda.render.blend.operation;

import android.opengl.GLES20;
import android.util.Size;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;

/**
 * Cuts the sky out of the picture with a mask image (its bitmap): the picture comes out with the
 * mask's red channel, times the mix, as its alpha. While the mask is off or not active, the mix
 * alone is the alpha.
 */
public class SkyMaskOperation extends GPUImageMixBlendFilter {

    /**
     * Example: a mask red of 0.5 with a mix of 0.8 gives alpha 0.4 while the mask is applied, and
     * 0.8 while it is not, since mix(1.0, red, 0) is 1.
     */
    private static final String SKY_MASK_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float mixturePercent;\n"
            + "uniform lowp float maskApplied;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float mask = mix(1.0, texture2D(inputImageTexture2, textureCoordinate2).r, maskApplied);\n"
            + "    gl_FragColor = vec4(color.rgb, mask * mixturePercent);\n"
            + "}";

    private int maskAppliedLocation;
    private boolean active;
    private boolean maskEnabled = true;

    public SkyMaskOperation() {
        super(SKY_MASK_FRAGMENT_SHADER, 1.0f);
    }

    @Override
    public void onInit() {
        super.onInit();
        maskAppliedLocation = GLES20.glGetUniformLocation(getProgram(), "maskApplied");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the current flags again now that onInit has found the program's maskApplied
        // location.
        applyMask();
    }

    /**
     * The mask takes effect once activated; the preview draws without it.
     */
    public void setActive(boolean active) {
        this.active = active;
        applyMask();
    }

    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
        applyMask();
    }

    public void setOutputSize(Size size) {
        onOutputSizeChanged(size.getWidth(), size.getHeight());
    }

    private void applyMask() {
        setFloat(maskAppliedLocation, active && maskEnabled ? 1f : 0f);
    }
}
