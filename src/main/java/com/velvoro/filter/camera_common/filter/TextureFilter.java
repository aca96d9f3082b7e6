package com.velvoro.filter.camera_common.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A GPUImage filter that the renderers hand the framebuffer and output texture they draw into.
 */
public class TextureFilter extends GPUImageFilter {

    private int framebufferId;
    private int outputTextureId;

    public TextureFilter() {
        super();
    }

    public TextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setOutputSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    /**
     * The framebuffer that the last pass draws into.
     */
    public void setTextureId(int framebufferId) {
        this.framebufferId = framebufferId;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    /**
     * The texture attached to that framebuffer.
     */
    public void setMode(int outputTextureId) {
        this.outputTextureId = outputTextureId;
    }
}
