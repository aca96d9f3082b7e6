/*
 * Operations a presenter uses to drive its screen: messages, errors, show and hide animations,
 * finishing the activity, context and resources, and running on the UI thread.
 */
package com.velvoro.filter.soda.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;

public interface BaseView {

    String TAG = BaseView.class.getSimpleName();

    void showToast(String msg);

    void showError(Throwable error);

    void showAnimation(Animation animation);

    void hideAnimation(Animation animation);

    void finishActivity();

    void finishActivityAndRemoveTask();

    void clearState();

    Context getViewContext();

    Resources getAppResources();

    void runOnUi(Runnable action);

}
