package com.velvoro.filter.camera_common.media.data;

import android.app.Application;

/**
 * Holds the app's media configuration from start until release.
 */
public class MediaManager {

    private static MediaConfig config;

    public static void init(Application application, MediaConfig mediaConfig) {
        config = mediaConfig;
    }

    public static void release() {
        config = null;
    }
}
