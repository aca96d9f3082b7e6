/*
 * Lists the operations called on the camera screen: filter display, preview and focus geometry,
 * countdown, top and bottom masks, capture feedback, loading and hints. The presenter calls these
 * through getView() and also hands the view to its helper controllers.
 */
package com.velvoro.filter.soda.ui.home.camera;

import android.graphics.Rect;

import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.ui.base.BaseView;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation.Direction;

public interface CameraView extends BaseView {
    void setFilter(FilterItem filterItem);
    void switchFilter(Direction direction);
    void refreshUi();

    void setPreviewRect(Rect rect);
    void setFocusArea(Rect rect);
    void centerCountdown(Rect rect);

    void setExposureValue(float value);

    /**
     * Receives a text resource id from a timer or filter list change, and plain countdown numbers
     * otherwise. timerChanged is true only for setting changes.
     */
    void showCountdown(int stringID, boolean timerChanged);
    void hideCountdown();
    void moveBottomMask(int y, boolean animate, Runnable start, Runnable end);
    void moveTopMask(int offset, boolean animate, Runnable start, Runnable end);
    void setTopMaskHeight(int height);
    void setBottomMaskY(int y);
    void setGridVisible(boolean visible);
    void setButtonsEnabled(boolean value);
    /**
     * The presenter calls this before the countdown starts. hideCountdown and showShutterAnimation
     * follow when the countdown reaches zero.
     */
    void prepareCapture();
    void setSwipeEnabled(boolean swipeEnable, boolean swipeBottomEnable);
    void showSwipeHint();
    void hideFocus();
    void showExposureValue();
    void showLoading();
    void hideLoading();
    void showShutterAnimation();
    void showHints();
    void hideHints();

    void resetPreview();
}
