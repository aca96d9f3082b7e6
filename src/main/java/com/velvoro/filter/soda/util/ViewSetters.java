/*
 * ButterKnife setters that apply one value to a group of views: visibility, enabled state, enabled
 * state with dimming, an animated rotation, and a touch listener that tints image views while they
 * are pressed.
 */
package com.velvoro.filter.soda.util;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import java.util.List;

public class ViewSetters {

    public static final ButterKnife.Setter<View, Integer> visibilitySetter =
            (view, value, index) -> view.setVisibility(value);

    public static final ButterKnife.Setter<View, Boolean> enabledSetter =
            (view, value, index) -> view.setEnabled(value);

    public static final ButterKnife.Setter<View, Boolean> dimmingSetter =
            (view, value, index) -> {
                view.setEnabled(value);
                // Disabled views drop to 40% opacity; enabled ones return to full opacity.
                view.setAlpha(value ? 1.0F : 0.4F);
            };

    /**
     * Expects a two-element list: a boxed Float target angle at index 0 and an Integer duration in
     * milliseconds at index 1; values of other types fail the casts.
     */
    public static final ButterKnife.Setter<View, List<Object>> rotationSetter = (view, values, index) -> {
        float targetRotation = (float) values.get(0);
        int duration = (int) values.get(1);
        view.animate().rotation(targetRotation).setDuration(duration).start();
    };

    public static final ButterKnife.Setter<View, Integer> tintOnTouchSetter = new ButterKnife.Setter<View, Integer>() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void set(View view, final Integer color, int index) {
            // Returns false on every event so clicks and other handlers still receive it; views
            // that are not an ImageView get no tint.
            view.setOnTouchListener((v, event) -> {
                if (!(view instanceof ImageView)) return false;
                Rect rect = new Rect();
                v.getFocusedRect(rect);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setColorFilter(0);
                        break;
                    // A drag that leaves the view's focused rectangle, compared in the view's own
                    // coordinates, resets the tint before the finger lifts.
                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains((int) event.getX(), (int) event.getY())) {
                            ((ImageView) v).setColorFilter(0);
                        }
                        break;
                }
                return false;
            });
        }
    };
}
