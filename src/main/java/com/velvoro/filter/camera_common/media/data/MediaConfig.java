package com.velvoro.filter.camera_common.media.data;

/**
 * What the app's media handling works on.
 */
public class MediaConfig {

    public enum MediaType {
        IMAGE
    }

    private MediaType mediaType;
    private boolean cropEnabled;

    public static MediaConfig create() {
        return new MediaConfig();
    }

    public MediaConfig setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaConfig setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        return this;
    }
}
