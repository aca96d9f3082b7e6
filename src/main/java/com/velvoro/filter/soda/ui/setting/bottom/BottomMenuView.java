/*
 * View callbacks for the settings footer: show the contact text and bind the email action.
 */
package com.velvoro.filter.soda.ui.setting.bottom;

import com.velvoro.filter.soda.ui.base.BaseView;

public interface BottomMenuView extends BaseView {
    void showContract(String contractInfo, int emailLength);
    void bindContract(final String subject, final String text, final String email);
}
