/*
 * Maps the four BaseGestureListener hooks (action up, press, swipe right and swipe left) to
 * GestureEvent values. Each one is forwarded, with its motion events, to the GestureCallback that
 * was handed to the base constructor. Single-event gestures pass null as the second event, and
 * swipes pass both events. Every forward catches a NullPointerException, prints its stack trace
 * and logs it rather than letting it propagate. A gesture that arrives before its receiver is
 * ready is therefore dropped instead of crashing.
 */
package com.velvoro.filter.soda.ui.photo.common;

import android.content.Context;
import android.view.MotionEvent;

import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.ui.base.BaseGestureListener;

/**
 * Слушает события жестов пользователя
 * <p>
 * Перебросит обработку событий жестов в {@link BaseGestureListener.GestureCallback}
 *
 * @see BaseGestureListener
 */
public class PhotoGestureListener extends BaseGestureListener {
    private static final String TAG = "PhotoGestureListener";

    //==============================================================================================
    //  CONSTRUCTORS
    //==============================================================================================

    /**
     * @param context Контекст
     */
    public static PhotoGestureListener create(Context context, GestureCallback gestureCallback) {
        // Initialize a new instance
        return new PhotoGestureListener(context, gestureCallback);
    }

    /**
     * @param context Контекст
     */
    private PhotoGestureListener(Context context, GestureCallback gestureCallback) {
        // The base class stores the callback, and the handlers below read it back as
        // gestureCallback.
        super(context, gestureCallback);
    }

    //==============================================================================================
    //  METHODS
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    //  Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    public void onActionUp(MotionEvent e) {
        // Any NullPointerException thrown anywhere inside the callback chain is swallowed here,
        // not only one caused by a missing callback.
        try {
            // Process event
            gestureCallback.onGesture(GestureEvent.ON_ACTION_UP, e, null);
        } catch (NullPointerException exc) {
            exc.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }

    @Override
    public void onPress(MotionEvent e) {
        // A press is reported as ON_SHOW_PRESS with no second event.
        try {
            // Process event
            gestureCallback.onGesture(GestureEvent.ON_SHOW_PRESS, e, null);
        } catch (NullPointerException exc) {
            exc.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }

    @Override
    public void onSwipeRight(MotionEvent e, MotionEvent e2) {
        // Swipes pass the gesture's start event first and its end event second.
        try {
            // Process event
            gestureCallback.onGesture(GestureEvent.ON_SWIPE_RIGHT, e, e2);
        } catch (NullPointerException exc) {
            exc.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }

    @Override
    public void onSwipeLeft(MotionEvent e, MotionEvent e2) {
        // Same pattern as a right swipe, differing only in the event value.
        try {
            // Process event
            gestureCallback.onGesture(GestureEvent.ON_SWIPE_LEFT, e, e2);
        } catch (NullPointerException exc) {
            exc.printStackTrace();
            Logger.log(TAG, "onActionUp: Not created View");
        }
    }
}
