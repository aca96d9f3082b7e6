/*
 * Loads the default fade-in and fade-out animation resources and builds a listener that ties a
 * view's visibility to an animation's run.
 */
package com.velvoro.filter.soda.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velvoro.filter.soda.R;

public class ViewAnimations {

    /**
     * Each call loads a new Animation instance from the resource.
     */
    public static Animation fadeIn(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in_default);
    }

    public static Animation fadeOut(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out_default);
    }

    /**
     * Shows the view when any attached animation starts and hides it at the end with INVISIBLE, so
     * the view keeps its layout space.
     */
    public static Animation.AnimationListener visibilityListener(final View view) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }
}
