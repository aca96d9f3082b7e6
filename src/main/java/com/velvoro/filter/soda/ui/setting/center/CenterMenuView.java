/*
 * Lists the calls CenterMenuPresenter makes on its view: switch and new-mark setters, the version
 * text, and two location dialogs; CenterMenuFragment implements it.
 */
package com.velvoro.filter.soda.ui.setting.center;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface CenterMenuView extends BaseView {

    void setPositionSave(boolean value);

    void setVersion(String version);

    void setWaterMark(boolean value);

    void setSilentMode(boolean value);

    void setPicnicNews(boolean isEnabled);

    void setReviewNewMark(boolean visible);

    void setNoticeNewMark(boolean visible);

    void setHelpNewMark(boolean visible);

    void setSpecialThanksToNewMark(boolean visible);

    void showGpsPermissionRationale();

    void showLocationServiceDenial();
}
