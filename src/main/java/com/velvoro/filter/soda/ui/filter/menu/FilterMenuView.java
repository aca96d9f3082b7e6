/*
 * Calls a filter-menu presenter makes on its view to move, show, hide and enable the intensity
 * slider, scroll the filter list and set the coach-mark text; FilterMenuFragment implements it.
 */
package com.velvoro.filter.soda.ui.filter.menu;

import android.view.animation.Animation;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface FilterMenuView extends BaseView {

    void setSliderY(float y);

    void toggleSlider();

    void hideSlider(boolean fadeOut);

    void scrollToItem(int position, boolean smooth);

    void setCoachMarkText(String text);

    void updateProgress(int progress);

    void setSliderEnabled(boolean enabled);

    /**
     * Shows the slider through the animation.
     */
    void startSliderAnimation(Animation animation);

    /**
     * null clears the slider's animation.
     */
    void setSliderAnimation(Animation animation);
}
