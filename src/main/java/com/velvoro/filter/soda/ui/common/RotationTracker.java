/*
 * Orientation listener that keeps a running rotation angle for the four device sides. On every
 * callback it pushes that angle, with the raw degrees, into DeviceTilt. The new angle depends on
 * both the new side and the previous angle, so moving to a neighbouring side shifts it by 90
 * instead of wrapping through 0. Example: from LEFT at 270, TOP gives 360, and from BOTTOM at 180,
 * LEFT gives 270.
 */
package com.velvoro.filter.soda.ui.common;

import com.velvoro.filter.camera_common.orientation.LifecycleHelper;
import com.velvoro.filter.camera_common.orientation.Orientation;
import com.velvoro.filter.soda.bitmap.DeviceTilt;

public class RotationTracker implements LifecycleHelper.OrientationListener {

    private static final String TAG = "RotationTracker";

    /**
     * Starts at 0 and, after any side callback, is always a multiple of 90 between -360 and 360.
     */
    private float rotationDegrees;

    public static RotationTracker create () {
        RotationTracker tracker = new RotationTracker ();
        tracker.rotationDegrees = 0;
        return tracker;
    }

    @Override
    public void onOrientationChanged ( Orientation orientation, float degrees) {
        switch (orientation) {
        case LEFT:
            if (rotationDegrees == 0.0f) {
                rotationDegrees = -90;
            } else if (rotationDegrees == -180.0f) {
                rotationDegrees = -90;
            } else if (rotationDegrees == 180.0f || rotationDegrees == 360.0f) {
                rotationDegrees = 270;
            } else {
                rotationDegrees = -90;
            }
            break;
        case RIGHT:
            if (rotationDegrees == 0.0f) {
                rotationDegrees = 90;
            } else if (rotationDegrees == -180.0f || rotationDegrees == -360.0f) {
                rotationDegrees = -270;
            } else if (rotationDegrees == 180.0f) {
                rotationDegrees = 90;
            } else {
                rotationDegrees = 90;
            }
            break;
        case TOP:
            if (rotationDegrees == 270.0f) {
                rotationDegrees = 360;
            }else if (rotationDegrees == -270.0f) {
                rotationDegrees = -360;
            } else {
                rotationDegrees = 0;
            }
            break;
        case BOTTOM:
            if (rotationDegrees == 90.0f) {
                rotationDegrees = 180;
            } else if (rotationDegrees == -90.0f) {
                rotationDegrees = -180;
            } else if (rotationDegrees == 270.0f) {
                rotationDegrees = 180;
            } else if (rotationDegrees == -270.0f) {
                rotationDegrees = -180;
            } else {
                rotationDegrees = 180;
            }
            break;
        // Any other orientation keeps the previous angle, which is still published below.
        default:
            break;
        }
        // The cast loses nothing because the angle is always a whole multiple of 90.
        DeviceTilt.Companion.updateTilt ( (int) rotationDegrees);
        DeviceTilt.Companion.setDegrees ( degrees);
    }

    @Override
    public void onStateChanged ( Orientation orientation, int state) {

    }
}
