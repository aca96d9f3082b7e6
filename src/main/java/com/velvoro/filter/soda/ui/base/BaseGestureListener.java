/*
 * Turns raw touch events into swipe, tap and press callbacks. A GestureDetectorCompat's listener
 * reports back through the SwipeCallback methods here, which subclasses override.
 */
package com.velvoro.filter.soda.ui.base;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;

import com.velvoro.filter.soda.ui.common.SwipeGestureListener;

/**
 * Base gesture listener; feeds touch events to a swipe gesture detector.
 */
public abstract class BaseGestureListener implements SwipeGestureListener.SwipeCallback {

    private static final String TAG = BaseGestureListener.class.getSimpleName();

    public enum GestureEvent {
        ON_ACTION_UP, ON_SHOW_PRESS, ON_SINGLE_TAB_UP, ON_SWIPE_RIGHT, ON_SWIPE_LEFT, ON_SWIPE_TOP, ON_SWIPE_BOTTOM
    }

    /**
     * Kept for subclasses to forward recognized gestures to; nothing here calls it.
     */
    protected GestureCallback gestureCallback;

    private GestureDetectorCompat gestureDetector;

    public interface GestureCallback {
        boolean onGesture(GestureEvent gesture, MotionEvent event, MotionEvent secondary);
    }

    /**
     * Empty defaults, so subclasses override only the gestures they use.
     */
    @Override
    public void onSwipeRight(MotionEvent ev1, MotionEvent ev2) {}

    @Override
    public void onSwipeLeft(MotionEvent ev1, MotionEvent ev2) {}

    /**
     * Not part of SwipeCallback; it is called only from handleTouch.
     */
    public void onActionUp(MotionEvent ev) {}

    @Override
    public void onPress(MotionEvent ev) {}

    @Override
    public void onSwipeUp(MotionEvent ev1, MotionEvent ev2) {}

    @Override
    public void onTap(MotionEvent ev) {}

    @Override
    public void onSwipeDown(MotionEvent ev1, MotionEvent ev2) {}

    public BaseGestureListener(Context context, GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
        gestureDetector = new GestureDetectorCompat(context, new SwipeGestureListener(this));
    }

    public boolean handleTouch(MotionEvent ev) {
        // onActionUp fires before the detector sees the event. getAction() equals ACTION_UP only
        // when the last pointer lifts, since other pointer-up actions are ACTION_POINTER_UP with
        // an index.
        if(ev.getAction() == MotionEvent.ACTION_UP) onActionUp(ev);
        // Returns whether the detector consumed the event.
        return gestureDetector.onTouchEvent(ev);
    }

}
