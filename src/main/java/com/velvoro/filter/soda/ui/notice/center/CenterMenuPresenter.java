/*
 * Builds the notice page address from a string resource plus a fixed path and query, then passes
 * it to the attached view.
 */
package com.velvoro.filter.soda.ui.notice.center;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BasePresenter;
import com.velvoro.filter.soda.util.LocaleUtils;

public class CenterMenuPresenter extends BasePresenter<CenterMenuView> {

    public void loadNoticeUrl(String language) {
        StringBuilder url = new StringBuilder(App.getResString(R.string.url_picnic_main));
        // With base B and normalised language L, the result is
        // "B/notice?device=android&language=L".
        url.append("/notice?device=android&language=").append(LocaleUtils.normalizeLanguage(language));

        getView().showUrl(url.toString());
    }
}
