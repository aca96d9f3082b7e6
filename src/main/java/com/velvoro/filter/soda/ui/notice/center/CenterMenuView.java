/*
 * Lets the presenter pass the finished notice address to the screen.
 */
package com.velvoro.filter.soda.ui.notice.center;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface CenterMenuView extends BaseView {

    void showUrl(String url);

}
