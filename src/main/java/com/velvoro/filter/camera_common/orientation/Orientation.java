package com.velvoro.filter.camera_common.orientation;

import android.view.OrientationEventListener;

/**
 * Which side of the device is up; LANDING when it lies flat and no side is.
 */
public enum Orientation {
    LANDING, TOP, LEFT, RIGHT, BOTTOM;

    /**
     * From OrientationEventListener's angle: 90 has the left side up, 270 the right side.
     */
    public static Orientation fromDegrees(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return LANDING;
        }
        if (degrees >= 315 || degrees < 45) {
            return TOP;
        }
        if (degrees < 135) {
            return LEFT;
        }
        if (degrees < 225) {
            return BOTTOM;
        }
        return RIGHT;
    }
}
