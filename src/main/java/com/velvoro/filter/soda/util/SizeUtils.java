/*
 * Size helpers: maxSize delegates to PreviewSizeUtils.cropToAspectRatio, and rotateSize swaps
 * width and height for quarter turns.
 */
package com.velvoro.filter.soda.util;

import android.util.Size;

import com.velvoro.filter.camera_common.util.PreviewSizeUtils;

public class SizeUtils {

    public static final String TAG = "SizeUtils";

    public static Size maxSize(Size size1, Size size2) {
        return PreviewSizeUtils.cropToAspectRatio(size1, size2);
    }

    /**
     * The absolute value is taken first, so -90 and 270 both swap, while 180 and 45 keep the
     * order.
     */
    public static Size rotateSize(Size originalSize, int rotation) {
        return Math.abs(rotation) % 180 == 90
                ? new Size(originalSize.getHeight(), originalSize.getWidth())
                : new Size(originalSize.getWidth(), originalSize.getHeight());
    }
}
