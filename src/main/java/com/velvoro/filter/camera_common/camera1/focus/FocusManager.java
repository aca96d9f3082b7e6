/*
 * Drives Android Camera focusing in two ways: continuous focus reported at the preview center, or
 * tap-to-focus with one focus and metering area mapped from view coordinates into the camera's
 * -1000..1000 area space. A preview size must be set and enable called before either start method
 * does anything, and reset clears both. The auto-focus and focus-move callbacks forward camera
 * results to the current FocusListener. That listener falls back to a logging one when none or
 * null is set. Mapping rotates points by a fixed 270 degrees.
 */
package com.velvoro.filter.camera_common.camera1.focus;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Size;

import com.velvoro.filter.camera_common.camera1.CameraDevice;
import com.velvoro.filter.camera_common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    private static final String TAG = "FocusManager";

    /**
     * Preview center, derived from the preview size and reported as the position for continuous
     * focus.
     */
    private Point center;
    private Size previewSize;
    private boolean ready;

    /**
     * Default listener that only logs each event; it is used whenever no listener is set.
     */
    private final FocusListener loggingListener = new FocusListener() {
        @Override
        public void onFocusStart() {
            Logger.log(TAG, "startFocusing: ");
        }

        @Override
        public void onFocusEnd() {
            Logger.log(TAG, "endFocusing: ");
        }

        @Override
        public void setPosition(int x, int y) {
            Logger.log(TAG, "setPosition: " + x + "x" + y);
        }

        @Override
        public void onFocusSuccess() {
            Logger.log(TAG, "focusSuccess: ");
        }

        @Override
        public void onFocusFailed() {
            Logger.log(TAG,
                       "focusFailed: ");
        }
    };

    private FocusListener focusListener = loggingListener;
    /**
     * Reports the one-shot result of autoFocus to whichever listener is current when the camera
     * calls back.
     */
    private Camera.AutoFocusCallback autoFocusCallback = (success, camera) -> {
        if (success) {
            focusListener.onFocusSuccess();
        } else {
            focusListener.onFocusFailed();
        }
    };

    /**
     * In continuous mode the camera reports movement start as true, mapped to onFocusStart, and
     * stop as false, mapped to onFocusEnd.
     */
    private Camera.AutoFocusMoveCallback autoFocusMoveCallback = (start, camera) -> {
        if (start) {
            focusListener.onFocusStart();
        } else {
            focusListener.onFocusEnd();
        }
    };

    /**
     * Degrees by which mapped points are rotated about the center of the 0..2000 space; nothing
     * here changes it.
     */
    private int sensorOrientation = 270;

    public static FocusManager create() {
        return new FocusManager();
    }

    private FocusManager() {
    }

    public void setPreviewSize(int width, int height) {
        setPreviewSize(new Size(width, height));
    }

    public void setPreviewSize(Size size) {
        this.previewSize = new Size(size.getWidth(), size.getHeight());
        // Integer division, so a 1081x1921 preview gives center 540,960.
        this.center = new Point(size.getWidth() / 2, size.getHeight() / 2);
    }

    public void setFocusListener(FocusListener listener) {
        // Null restores the logging listener, so the callbacks never call a null listener.
        this.focusListener = listener == null ? loggingListener : listener;
    }

    public void enable() {
        ready = true;
    }

    public void reset() {
        // After reset, isReady stays false until a preview size is set and enable is called again.
        ready = false;
        previewSize = null;
        center = null;
    }

    /**
     * Does nothing unless ready, the device is not released and the camera lists
     * continuous-picture focus.
     */
    public void startContinuousFocus(CameraDevice device) {
        if (!isReady()) {
            return;
        }
        if (device.isReleased()) {
            return;
        }
        final Camera.Parameters params = device.getParameters();
        if (supportsFocusMode(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // The listener gets the center and onFocusStart before the move callback is
            // registered, so it may see a start before any camera event.
            focusListener.setPosition(center.x, center.y);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            device.setParameters(params);
            focusListener.onFocusStart();
            device.setAutoFocusMoveCallback(autoFocusMoveCallback);
        }
    }

    public void startAutoFocus(CameraDevice device, int eventX, int eventY) {
        if (!isReady()) {
            return;
        }
        if (device.isReleased()) {
            return;
        }
        final Camera.Parameters params = device.getParameters();
        if (supportsFocusMode(params, Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusListener.setPosition(eventX, eventY);
            focusListener.onFocusStart();
            // One area of weight 1000 around the tap serves as both focus and metering area, each
            // applied only if the camera supports at least one area of that kind.
            List<Camera.Area> allAreas = new ArrayList<>();
            allAreas.add(new Camera.Area(calculateFocusRect(eventX, eventY), 1000));
            int maxNumFocusAreas    = params.getMaxNumFocusAreas();
            int maxNumMeteringAreas = params.getMaxNumMeteringAreas();
            if (maxNumFocusAreas > 0) {
                params.setFocusAreas(allAreas);
            }
            if (maxNumMeteringAreas > 0) {
                params.setMeteringAreas(allAreas);
            }
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Any focus run in progress is cancelled before the new areas and mode are applied,
            // then a new run starts whose result reaches autoFocusCallback.
            device.cancelAutoFocus();
            device.setParameters(params);
            device.autoFocus(autoFocusCallback);
        }
    }

    /**
     * Builds a 200-unit square around the mapped point, shifting it by 1000 from 0..2000 into
     * -1000..1000 and clamping each edge. Example: mapped 1000,1000 gives Rect(-100,-100,100,100);
     * mapped 2000,0 gives left 900, top -1000, right 1000 and bottom -900 after clamping.
     */
    private Rect calculateFocusRect(int eventX, int eventY) {
        final int                 focusAreaSize       = 100;
        final Point               point               = mapToCameraPoint(eventX, eventY);
        return new Rect(clamp(point.x
                                      - 1000
                                      - focusAreaSize,
                              -1000,
                              1000),
                        clamp(point.y
                                      - 1000
                                      - focusAreaSize,
                              -1000,
                              1000),
                        clamp(point.x
                                      - 1000
                                      + focusAreaSize,
                              -1000,
                              1000),
                        clamp(point.y
                                      - 1000
                                      + focusAreaSize,
                              -1000,
                              1000));
    }

    /**
     * Scales view coordinates into 0..2000 by the preview size, then rotates by sensorOrientation
     * about 1000,1000. Example: on a 1000x2000 preview a tap at 500,500 scales to 1000,500, and
     * the 270-degree turn moves it to about 500,1000.
     */
    private Point mapToCameraPoint(int eventX, int eventY) {
        final int    x;
        final int    y;
        final Matrix matrix;
        final float[] points;

        x = (int) (eventX
                * (2000
                        / (float) previewSize.getWidth()));
        y = (int) (eventY
                * (2000
                        / (float) previewSize.getHeight()));
        matrix = new Matrix();
        matrix.setRotate(sensorOrientation, 1000, 1000);
        points = new float[] {x, y};
        matrix.mapPoints(points);
        return new Point((int) points[0], (int) points[1]);
    }

    private boolean supportsFocusMode(Camera.Parameters params, String focusMode) {
        return params.getSupportedFocusModes().contains(focusMode);
    }

    public boolean isReady() {
        // All three must hold; calling enable alone is not enough.
        return previewSize != null && center != null && ready;
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
