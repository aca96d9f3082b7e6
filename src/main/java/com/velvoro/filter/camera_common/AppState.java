package com.velvoro.filter.camera_common;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

/**
 * App-wide values seeded by each activity for the camera_common helpers: the current context, the
 * picture folder's names, the main handler and the screen size.
 */
public class AppState {

    private static Context context;
    private static String outputPath;
    private static String fileName;
    private static Handler handler;
    private static Point previewSize;

    public static void setContext(Context context) {
        AppState.context = context;
    }

    public static void setOutputPath(String outputPath) {
        AppState.outputPath = outputPath;
    }

    public static void setFileName(String fileName) {
        AppState.fileName = fileName;
    }

    public static void setHandler(Handler handler) {
        AppState.handler = handler;
    }

    public static void setPreviewSize(Point previewSize) {
        AppState.previewSize = previewSize;
    }

    public static Context getContext() {
        return context;
    }

    public static String getOutputPath() {
        return outputPath;
    }

    public static String getFileName() {
        return fileName;
    }
}
