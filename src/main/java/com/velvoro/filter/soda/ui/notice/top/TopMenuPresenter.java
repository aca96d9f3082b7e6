/*
 * Presenter for the top bar. It adds nothing to the base presenter.
 */
package com.velvoro.filter.soda.ui.notice.top;

import com.velvoro.filter.soda.ui.base.BasePresenter;

public class TopMenuPresenter extends BasePresenter<TopMenuView> {
}
