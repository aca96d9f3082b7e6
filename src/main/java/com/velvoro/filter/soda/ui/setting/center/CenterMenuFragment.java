/*
 * Shows the center settings menu: on/off switches, new-item marks beside several entries, and the
 * version text. A CenterMenuPresenter built in onCreate reads and writes App settings and calls
 * back through the CenterMenuView setters. Those setters draw each switch and store the chosen
 * drawable as the view's tag, and the click handlers read that tag to tell the presenter the
 * previous state. Turning on position save runs a chain of permission and location-service dialogs
 * and settings screens, and onActivityResult picks the flow back up when the user returns.
 */
package com.velvoro.filter.soda.ui.setting.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.OnClick;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.analytics.PreferenceEvent;
import com.velvoro.filter.soda.navigation.ActivityStarter;
import com.velvoro.filter.soda.navigation.Destination;
import com.velvoro.filter.soda.navigation.NotificationChannelKind;
import com.velvoro.filter.soda.navigation.PermissionDialog;
import com.velvoro.filter.soda.navigation.PermissionGroup;
import com.velvoro.filter.soda.ui.base.BaseFragment;

public class CenterMenuFragment extends BaseFragment implements CenterMenuView {
    private static final String TAG = CenterMenuFragment.class.getSimpleName();

    /**
     * These are loaded in the binding constructor, and the setters tag views with these exact
     * instances so the click handlers' equals checks can tell on from off.
     */
    @BindDrawable(R.drawable.btn_switch_on)
    public Drawable switchOn;
    @BindDrawable(R.drawable.btn_switch_off)
    public Drawable switchOff;
    @BindView(R.id.setting_center_position_save_btn)
    public ImageView positionSave;
    @BindView(R.id.setting_center_water_mark_btn)
    public ImageView waterMark;
    @BindView(R.id.setting_center_silent_take_picture_btn)
    public ImageView silentTakePicture;
    @BindView(R.id.setting_center_picnic_news_btn)
    public ImageView picnicNews;
    @BindView(R.id.setting_center_review_new_mark)
    public ImageView reviewNewMark;
    @BindView(R.id.setting_center_notice_new_mark)
    public ImageView noticeNewMark;
    @BindView(R.id.setting_center_help_new_mark)
    public ImageView helpNewMark;
    @BindView(R.id.setting_center_special_thanks_to_new_mark)
    public ImageView specialThanksToNewMark;
    @BindView(R.id.setting_center_program_info_version)
    public TextView version;

    /**
     * It is created and attached in onCreate, so it outlives view recreation. Its notice
     * subscription ends in onDestroyView, and the view is detached in onDestroy.
     */
    private CenterMenuPresenter presenter;

    public static CenterMenuFragment newInstance() {
        CenterMenuFragment fragment = new CenterMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new CenterMenuPresenter();
        this.presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // loadSettings writes to the bound views, so it relies on them being bound by the time
        // super.onCreateView returns. The picnic switch mirrors the GENERAL notification channel,
        // not a stored setting.
        final boolean isPicnicEnabled = NotificationChannelKind.GENERAL.isEnabled(getViewContext());
        presenter.loadSettings(isPicnicEnabled);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_menu_center;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is re-read on every resume because channel, permission or location state may have
        // changed in another screen. Position save is drawn only by refreshSettings, never by
        // loadSettings.
        final boolean isPicnicEnabled = NotificationChannelKind.GENERAL.isEnabled(getViewContext());
        this.presenter.refreshSettings(isPicnicEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the notice load started by loadSettings, so a late result does not reach views that
        // are being torn down.
        this.presenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final boolean hasGpsPermission = PermissionGroup.LOCATION.hasPermissions(getViewContext());
        final boolean isLocationEnabled = PermissionGroup.LocationHelper.isLocationEnabled(getViewContext());

        // Back from app settings after a permission denial: if location was granted there, the
        // click is replayed so togglePositionSave runs its checks again.
        if (requestCode == Destination.AppSettingsFallbackDestination.INSTANCE.getRequestCode()) {
            if (hasGpsPermission) {
                onPositionSaveClick();
            }
        } else if (requestCode == Destination.LocationSettingsDestination.INSTANCE.getRequestCode()) {
            // The stored flag follows whether location services are now on, and it is saved right
            // away. Example: if services are still off, false is stored and nothing is replayed;
            // if services are on and permission is held, the click is replayed to re-run the
            // toggle.
            App.getCameraSettings().setPositionSave(isLocationEnabled);
            App.getCameraSettings().save();
            if (hasGpsPermission && isLocationEnabled) {
                onPositionSaveClick();
            }
        } else if (requestCode == Destination.NotificationSettingsDestination.INSTANCE.getRequestCode()) {
            // Nothing is toggled here, because onResume redraws the picnic switch from the channel
            // state.
            PreferenceEvent.PreferenceTracker.logMessage(getViewContext());
        }
    }

    @Override
    public void setPositionSave(boolean value) {
        // The tag records which drawable is showing, and it is the only place the view keeps this
        // switch's on/off state.
        positionSave.setImageDrawable(value ? switchOn : switchOff);
        positionSave.setTag(value ? switchOn : switchOff);
    }

    @Override
    public void setWaterMark(boolean value) {
        waterMark.setImageDrawable(value ? switchOn : switchOff);
        waterMark.setTag(value ? switchOn : switchOff);
    }

    @Override
    public void setSilentMode(boolean value) {
        silentTakePicture.setImageDrawable(value ? switchOn : switchOff);
        silentTakePicture.setTag(value ? switchOn : switchOff);
    }

    @Override
    public void setPicnicNews(boolean value) {
        picnicNews.setImageDrawable(value ? switchOn : switchOff);
        picnicNews.setTag(value ? switchOn : switchOff);
    }

    @Override
    public void setReviewNewMark(boolean visible) {
        // INVISIBLE keeps the mark's space in the layout, and isNoticeNewMarkVisible tests for
        // VISIBLE.
        reviewNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setNoticeNewMark(boolean visible) {
        noticeNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setHelpNewMark(boolean visible) {
        helpNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setSpecialThanksToNewMark(boolean visible) {
        specialThanksToNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setVersion(String versionName) {
        version.setText(versionName);
    }

    @Override
    public void showGpsPermissionRationale() {
        PermissionDialog.RATIONAL_GPS_PERMISSION
                .setPositiveListener((dialog, which) -> handleLocationPermission(dialog, which))
                .show(getViewContext());
    }

    /**
     * This is not part of CenterMenuView and is reached only from handleLocationPermission's
     * refusal listeners. Its button opens app settings, whose result returns in onActivityResult.
     */
    public void showGpsPermissionDenial() {
        PermissionDialog.DENIAL_GPS_PERMISSION
                .setPositiveListener((dialog, which) -> ActivityStarter.Companion.start(this, Destination.AppSettingsFallbackDestination.INSTANCE))
                .show(getViewContext());
    }

    @Override
    public void showLocationServiceDenial() {
        // The positive button opens location settings, and onActivityResult then stores the
        // service state and may replay the click.
        PermissionDialog.DENIAL_LOCATION_SERVICE
                .setPositiveListener((dialog, which) -> ActivityStarter.Companion.start(this, Destination.LocationSettingsDestination.INSTANCE))
                .show(getViewContext());
    }

    /**
     * This reads the widget, so it reflects the last setNoticeNewMark call, including the false
     * set when the notice load fails.
     */
    private boolean isNoticeNewMarkVisible() {
        return noticeNewMark.getVisibility() == View.VISIBLE;
    }

    /**
     * On grant, the click is replayed so the presenter can recheck location services. Either kind
     * of refusal shows the denial dialog that points to app settings. The dialog and button
     * arguments are unused.
     */
    private void handleLocationPermission(DialogInterface dialog, int which) {
        PermissionGroup.LOCATION
                .withGrantListener(this::onPositionSaveClick)
                .withRevokeListener(this::showGpsPermissionDenial)
                .withDoNotRequestListener(denied -> showGpsPermissionDenial())
                .request(getViewContext());
    }

    @OnClick(R.id.setting_center_position_save_btn)
    public void onPositionSaveClick() {
        // getTag() is null until a setter has run; for this switch that is refreshSettings in
        // onResume, which a result from the settings screens can come before. Null reads as off.
        presenter.togglePositionSave(switchOn.equals(positionSave.getTag()));
    }

    @OnClick(R.id.setting_center_water_mark_btn)
    public void onWaterMarkClick() {
        // This passes the state from before the click, and the presenter stores and draws the
        // inverse.
        presenter.toggleWaterMark(waterMark.getTag().equals(switchOn));
    }

    @OnClick(R.id.setting_center_silent_take_picture_btn)
    public void onSilentModeClick() {
        presenter.toggleSilentMode(silentTakePicture.getTag().equals(switchOn));
    }

    @OnClick(R.id.setting_center_picnic_news_btn)
    public void onPicnicNewsClick() {
        // The switch itself does not change here; it changes only when onResume rereads the
        // channel after notification settings close.
        presenter.onNoticeMarkChanged(picnicNews.getTag().equals(switchOn));
        ActivityStarter.Companion.start(this, Destination.NotificationSettingsDestination.INSTANCE);
    }

    @OnClick(R.id.setting_center_review)
    public void onReviewClick() {
        presenter.markReviewed();
        ActivityStarter.Companion.start(this, Destination.PlayStoreDestination.INSTANCE);
    }

    @OnClick(R.id.setting_center_notice)
    public void onNoticeClick() {
        // Visibility is read before navigating, so the presenter hides the mark only when it was
        // showing.
        presenter.openNotice(isNoticeNewMarkVisible());
        ActivityStarter.Companion.start(this, Destination.NoticeDestination.INSTANCE);
    }

    @OnClick(R.id.setting_center_help)
    public void onHelpTranslateClick() {
        presenter.markHelpTranslationsSeen();
        ActivityStarter.Companion.start(this, Destination.HelpDestination.INSTANCE);
    }

    @OnClick(R.id.setting_center_special_thanks_to)
    public void onSpecialThanksToClick() {
        presenter.markSpecialThanksSeen();
        ActivityStarter.Companion.start(this, Destination.ThanksDestination.INSTANCE);
    }

    @OnClick(R.id.setting_center_program_info)
    public void onProgramInfoClick() {
        ActivityStarter.Companion.start(this, Destination.InfoDestination.INSTANCE);
    }

    @OnClick(R.id.setting_center_terms_of_service)
    public void onTermsOfService() {
        ActivityStarter.Companion.start(this, Destination.TermsDestination.INSTANCE);
    }
}
