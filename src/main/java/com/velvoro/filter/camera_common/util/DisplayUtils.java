package com.velvoro.filter.camera_common.util;

import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * The real size of the default display, system bars included.
     */
    public static Point getDisplaySize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
