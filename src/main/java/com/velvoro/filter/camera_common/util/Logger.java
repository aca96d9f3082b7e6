package com.velvoro.filter.camera_common.util;

import android.util.Log;

/**
 * Static log calls tagged by the caller's TAG.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
