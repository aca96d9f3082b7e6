/*
 * Turns the taps and the right, left and downward swipes reported by the base gesture listener
 * into GestureEvent values for one GestureCallback. A swipe passes its start and end MotionEvents,
 * and a tap passes its single event with null as the second. A NullPointerException thrown while
 * the gesture is delivered is caught and logged instead of propagating, and that gesture is
 * dropped.
 */
package com.velvoro.filter.soda.ui.home.camera;

import android.content.Context;
import android.view.MotionEvent;

import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.ui.base.BaseGestureListener;

public class CameraGestureListener extends BaseGestureListener {

    private static final String TAG = "CameraGestureListener";

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static CameraGestureListener create(Context context, GestureCallback mgc) {
        return new CameraGestureListener(context, mgc);
    }

    private CameraGestureListener(Context context, GestureCallback gc) {
        super(context, gc);
    }

    @Override
    public void onTap(MotionEvent event) {
        try {
            // A tap has only one MotionEvent, so the second event argument is null.
            gestureCallback.onGesture(GestureEvent.ON_SINGLE_TAB_UP, event,null);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(TAG, "onSingleTapUp: Not created View");
        }
    }

    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        try {
            // Swipe events keep their order: e1 is passed first and e2 second, so the callback can
            // compare them.
            gestureCallback.onGesture(GestureEvent.ON_SWIPE_RIGHT, e1,e2);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(TAG, "onSingleTapUp: Not created View");
        }
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        try {
            gestureCallback.onGesture(GestureEvent.ON_SWIPE_LEFT, e1,e2);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(TAG, "onSingleTapUp: Not created View");
        }
    }

    @Override
    public void onSwipeDown(MotionEvent e1, MotionEvent e2) {
        try {
            gestureCallback.onGesture(GestureEvent.ON_SWIPE_BOTTOM, e1,e2);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(TAG, "onSingleTapUp: Not created View");
        }
    }
}
