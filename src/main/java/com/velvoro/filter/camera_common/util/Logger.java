/*
 * Thin wrappers over android.util.Log with one method per level, from verbose (log) through debug,
 * info and warn to error. The Throwable overloads pass the error on, so its stack trace is logged
 * with the message.
 */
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

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
