/*
 * Backs the center settings menu. It reads camera settings, user agreement flags and the notice
 * state into the view, turns clicks into setting changes, and records which new marks were
 * cleared. loadSettings runs once per view creation and starts an asynchronous notice load, which
 * unsubscribe ends, and refreshSettings runs on each resume. Every method goes through getView(),
 * so calls belong between attachView and detachView.
 */
package com.velvoro.filter.soda.ui.setting.center;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.analytics.PreferenceEvent;
import com.velvoro.filter.soda.navigation.PermissionGroup;
import com.velvoro.filter.soda.notice.NoticeClient;
import com.velvoro.filter.soda.preference.NewMarkPreference;
import com.velvoro.filter.soda.ui.base.BasePresenter;

import io.reactivex.disposables.Disposable;

public class CenterMenuPresenter extends BasePresenter<CenterMenuView> {
    private static final String TAG = CenterMenuPresenter.class.getSimpleName();

    /**
     * loadSettings sets this, and disposeSubscription clears it.
     */
    private Disposable newMarkSubscription;

    public void loadSettings(final boolean isPicnicEnabled) {
        final StringBuilder versionName = new StringBuilder(App.getVersionName(false));

        getView().setWaterMark(App.getCameraSettings().isWaterMark());
        getView().setSilentMode(App.getCameraSettings().isSilentMode());
        getView().setPicnicNews(isPicnicEnabled);

        getView().setReviewNewMark(!App.getUserAgreements().isReviewChecked());
        getView().setHelpNewMark(!App.getUserAgreements().isHelpTranslationsChecked());
        getView().setSpecialThanksToNewMark(!App.getUserAgreements().isSpecialThanksToChecked());

        // Example: a version name N is shown as v.N.
        getView().setVersion(versionName.insert(0, "v.").toString());
        // Results move to the main thread before touching views. Any positive new count shows the
        // notice mark, and an error hides it instead of propagating.
        this.newMarkSubscription = NoticeClient.getInstance().loadNotice(getView().getViewContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((notice) -> getView().setNoticeNewMark(notice.getNewCount() > 0),
                        (e) -> getView().setNoticeNewMark(false));
    }

    public void unsubscribe() {
        disposeSubscription();
    }

    public void refreshSettings(boolean isPicnicEnabled) {
        // This combines three checks, so a stored true with location permission revoked is drawn
        // as off.
        getView().setPositionSave(isPositionSaveEnabled());
        getView().setPicnicNews(isPicnicEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Settings are saved once here instead of in each toggle, and then the camera is resumed.
        App.getCameraSettings().save();
        App.resumeCamera();
    }

    public void onNoticeMarkChanged(boolean isEnabled) {
    }

    public void togglePositionSave(boolean wasEnabled) {
        final boolean isLocationEnabled = PermissionGroup.LocationHelper.isLocationEnabled(getView().getViewContext());

        // The checks run in order. Turning off needs nothing. Turning on first needs location
        // permission (rationale dialog), then location services (denial dialog), and only then is
        // the setting changed. Example: permission held but services off shows the service dialog
        // and leaves the switch off.
        if (wasEnabled) {
            getView().setPositionSave(false);
            App.getCameraSettings().setPositionSave(false);
        } else if (PermissionGroup.LOCATION.lacksPermissions(getView().getViewContext())) {
            getView().showGpsPermissionRationale();
        } else if (!isLocationEnabled) {
            getView().showLocationServiceDenial();
        } else {
            getView().setPositionSave(true);
            App.getCameraSettings().setPositionSave(true);
        }
    }

    public void toggleWaterMark(boolean wasEnabled) {
        // A wasEnabled of true turns the setting off, and false turns it on.
        App.getCameraSettings().setWaterMark(!wasEnabled);
        getView().setWaterMark(!wasEnabled);
    }

    public void toggleSilentMode(boolean wasEnabled) {
        App.getCameraSettings().setSilentMode(!wasEnabled);
        getView().setSilentMode(!wasEnabled);
    }

    public void markReviewed() {
        getView().setReviewNewMark(false);
        App.getUserAgreements().setChecked(NewMarkPreference.Feature.Review, true);
        PreferenceEvent.PreferenceTracker.logReview(getView().getViewContext());
    }

    public void openNotice(boolean isNoticeNewMarkVisible) {
        if (isNoticeNewMarkVisible) {
            getView().setNoticeNewMark(false);
        }
        // The notice time is recorded on every open, whether or not the mark was showing.
        App.getCameraSettings().setLastNoticeTime(System.currentTimeMillis());
        PreferenceEvent.PreferenceTracker.logNotice(getView().getViewContext());
    }

    public void markHelpTranslationsSeen() {
        getView().setHelpNewMark(false);
        App.getUserAgreements().setChecked(NewMarkPreference.Feature.HelpTranslations, true);
        PreferenceEvent.PreferenceTracker.logHelp(getView().getViewContext());
    }

    public void markSpecialThanksSeen() {
        getView().setSpecialThanksToNewMark(false);
        App.getUserAgreements().setChecked(NewMarkPreference.Feature.SpecialThanksTo, true);
        PreferenceEvent.PreferenceTracker.logThanks(getView().getViewContext());
    }

    private boolean isPositionSaveEnabled() {
        final boolean isPositionEnabled = App.getCameraSettings().isPositionSave();
        final boolean hasPermissions = PermissionGroup.LOCATION.hasPermissions(getView().getViewContext());
        final boolean isLocationEnabled = PermissionGroup.LocationHelper.isLocationEnabled(getView().getViewContext());

        return isPositionEnabled && hasPermissions && isLocationEnabled;
    }

    private void disposeSubscription() {
        // This does nothing when no subscription is tracked or it is already disposed, and the
        // reference is dropped only after disposing here.
        if (this.newMarkSubscription != null && !this.newMarkSubscription.isDisposed()) {
            this.newMarkSubscription.dispose();
            this.newMarkSubscription = null;
        }
    }
}
