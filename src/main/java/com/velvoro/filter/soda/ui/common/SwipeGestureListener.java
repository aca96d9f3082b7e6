/*
 * Gesture-detector listener that sorts flings into four swipe directions and forwards show-press
 * and tap events to one callback. A fling counts only along its dominant axis, and only when both
 * distance and velocity on that axis exceed 300. A null callback makes onShowPress and
 * onSingleTapUp throw, while in onFling the exception is caught.
 */
package com.velvoro.filter.soda.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = "SwipeGestureListener";

    public interface SwipeCallback {
        void onSwipeRight ( MotionEvent e1, MotionEvent e2);
        void onSwipeLeft ( MotionEvent e1, MotionEvent e2);
        void onPress (MotionEvent e);
        void onSwipeUp ( MotionEvent e1, MotionEvent e2);
        void onTap ( MotionEvent e);
        void onSwipeDown(MotionEvent e1, MotionEvent e2);
    }

    private SwipeCallback callback;

    public SwipeGestureListener ( SwipeCallback callback) {
        this.callback = callback;
    }

    /**
     * The y value is in the view's own coordinates; the result becomes what the detector returns
     * for the down event.
     */
    @Override
    public boolean onDown ( MotionEvent e) {
        // Touches within the top 100 pixels are not consumed
        return !(0 <= e.getY () && e.getY () <= 100);
    }

    @Override
    public boolean onFling ( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e2.getY () - e1.getY ();
            float diffX = e2.getX () - e1.getX ();
            // Example: diffX -400, diffY 120, velocityX -900 takes the horizontal branch and calls
            // onSwipeLeft. Equal magnitudes fall through to the vertical test.
            if (Math.abs ( diffX) > Math.abs ( diffY)) {
                if (Math.abs ( diffX) > 300 && Math.abs ( velocityX) > 300) {
                    if (diffX > 0) {
                        callback.onSwipeRight ( e1, e2);
                    } else {
                        callback.onSwipeLeft ( e1, e2);
                    }
                    result = true;
                }
            } else if (Math.abs ( diffY) > 300 && Math.abs ( velocityY) > 300) {
                if (diffY > 0) {
                    callback.onSwipeDown ( e1, e2);
                } else {
                    callback.onSwipeUp ( e1, e2);
                }
                result = true;
            }
        } catch (Exception exception) {
            // Any exception, such as one thrown by the callback, is printed, and the fling reports
            // false because result is set only after the callback returns.
            exception.printStackTrace ();
        }
        return result;
    }

    @Override
    public void onShowPress ( MotionEvent e) {
        callback.onPress ( e);
    }

    @Override
    public boolean onSingleTapUp ( MotionEvent e) {
        callback.onTap ( e);
        // Every single tap is reported as consumed.
        return true;
    }
}
