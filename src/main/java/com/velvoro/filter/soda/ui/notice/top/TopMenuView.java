/*
 * Screen contract for the top bar. It declares nothing beyond the base view.
 */
package com.velvoro.filter.soda.ui.notice.top;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface TopMenuView extends BaseView {
}
