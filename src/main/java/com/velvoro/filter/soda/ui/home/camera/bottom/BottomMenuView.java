/*
 * Lists the operations that BottomMenuPresenter calls to update the bottom camera controls, which
 * BottomMenuFragment implements.
 */
package com.velvoro.filter.soda.ui.home.camera.bottom;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface BottomMenuView extends BaseView {

    void setTimerContainerOpened(boolean selected);

    void setMainContainerOffset(boolean selected, boolean animate);

    /**
     * The arguments select one icon, with open taking priority over hasNew and colored choosing
     * the drawable variant.
     */
    void setFilterIcon(boolean hasNew, boolean open, boolean colored);

    void setGalleryIcon(boolean colored);

    void setShutterScale(boolean open, boolean animate);

    void setIconsEnabled(boolean enabled);

    void startShutterProgress();

    void stopShutterProgress();

    void showTimerContainer();

    void showMainContainer();
}
