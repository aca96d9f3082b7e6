/*
 * Builds the support email text from device and app details and passes it to the attached view.
 */
package com.velvoro.filter.soda.ui.setting.bottom;

import android.os.Build;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.ui.base.BasePresenter;

public class BottomMenuPresenter extends BasePresenter<BottomMenuView> {

    public void updateInfo(String contract, String email, String title, String descAppVersion,
                           String descAndroidVersion, String descManufacturer, String descDeviceModel) {
        // The subject is the app name in upper case inside brackets, then the title. For example,
        // app name "abc" gives "[ABC] " followed by the title.
        final String subject = "[" + App.getAppName().toUpperCase() + "] " + title;
        // The body starts with two blank lines, then four label/value lines: app version, Android
        // release, manufacturer, model.
        final String text = "\n\n"
                + descAppVersion + " " + App.getVersionName(false) + "\n"
                + descAndroidVersion + " " + Build.VERSION.RELEASE + "\n"
                + descManufacturer + " " + Build.MANUFACTURER + "\n"
                + descDeviceModel + " " + Build.MODEL;

        // The email is the suffix of the shown text, so its length marks the span to underline.
        getView().showContract(contract + " : " + email, email.length());
        getView().bindContract(subject, text, email);

    }
}
