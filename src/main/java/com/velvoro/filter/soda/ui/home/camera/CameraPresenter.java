/*
 * Runs the camera preview screen. It owns a CameraController and the aspect, zoom, capture and
 * state helpers built in initCamera, and it reacts to settings changes from the shared controller
 * returned by App.getCameraController(). attachView registers this presenter on twelve listener
 * lists and detachView removes it from the same twelve. initCamera must run before onResume,
 * onPause, handleTouch, requestCameraSwitch or any callback that uses cameraController or a
 * helper, because those fields are null until then. captureDisposable is the shared state that
 * marks a capture countdown; while it is live, filter changes and camera switches are refused, and
 * a saved path, tap, cancel or pause disposes it.
 */
package com.velvoro.filter.soda.ui.home.camera;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.velvoro.filter.camera_common.AppState;
import com.velvoro.filter.camera_common.camera1.CameraController;
import com.velvoro.filter.camera_common.camera1.view.CameraViewEx;
import com.velvoro.filter.camera_common.util.DisplayUtils;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.analytics.CameraEvent;
import com.velvoro.filter.soda.analytics.FrameEvent;
import com.velvoro.filter.soda.analytics.PreferenceEvent;
import com.velvoro.filter.soda.analytics.ModeEvent;
import com.velvoro.filter.soda.analytics.SettingsEvent;
import com.velvoro.filter.soda.bitmap.DeviceTilt;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.blend.pipeline.BlendPipeline;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.navigation.PermissionGroup;
import com.velvoro.filter.soda.settings.CameraSettings.FocusMode;
import com.velvoro.filter.soda.settings.CameraSettings.AspectRatio;
import com.velvoro.filter.soda.settings.CameraSettings.CameraFacing;
import com.velvoro.filter.soda.settings.CameraSettings.SkyState;
import com.velvoro.filter.soda.settings.CameraSettings.FilterListState;
import com.velvoro.filter.soda.settings.CameraSettings.FlashMode;
import com.velvoro.filter.soda.settings.CameraSettings.PanelMode;
import com.velvoro.filter.soda.settings.CameraSettings.TimerMode;
import com.velvoro.filter.soda.settings.CameraSettings.TimerDelay;
import com.velvoro.filter.soda.ui.base.BasePresenter;
import com.velvoro.filter.soda.ui.common.VerticalSeekBar;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation.Direction;
import com.velvoro.filter.soda.ui.home.camera.preview.AspectRatioController;
import com.velvoro.filter.soda.ui.home.camera.preview.CameraReadyListener;
import com.velvoro.filter.soda.ui.home.camera.preview.CameraStateCallbacks;
import com.velvoro.filter.soda.ui.home.camera.preview.PhotoCaptureCallback;
import com.velvoro.filter.soda.ui.home.camera.preview.ZoomSeekBarListener;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class CameraPresenter extends BasePresenter<CameraView>
        implements CameraReadyListener,
        CameraSettingsHolder.AspectListener,
        CameraSettingsHolder.FilterListListener,
        CameraSettingsHolder.FilterListener,
        CameraSettingsHolder.TimerModeListener,
        CameraSettingsHolder.FlashListener,
        CameraSettingsHolder.FacingListener,
        CameraSettingsHolder.SkyListener,
        CameraSettingsHolder.TapListener,
        CameraSettingsHolder.SavedPathListener,
        CameraSettingsHolder.CaptureListener,
        CameraSettingsHolder.CancelListener,
        CameraSettingsHolder.TimerDelayListener {

    private static final String TAG = "CameraPresenter";

    /**
     * Null until initCamera, which requestCameraSwitch relies on having run.
     */
    private PublishSubject<Integer> cameraSwitchSubject;
    /**
     * captureDisposable is non-null and not disposed only while a countdown or its capture step is
     * pending. swipeDisposable holds the one-shot camera-switch subscription made in
     * onCameraReady.
     */
    private Disposable captureDisposable, swipeDisposable;
    /**
     * Created in initCamera. It is separate from the object App.getCameraController() returns,
     * which holds the settings and the listener lists this presenter uses.
     */
    private CameraController cameraController;
    private PhotoCaptureCallback photoCaptureCallback;
    private AspectRatioController aspectRatioController;
    private CameraStateCallbacks cameraStateCallbacks;
    private ZoomSeekBarListener zoomBarController;

    @Override
    public void attachView(CameraView mvpView) {
        // The view is attached before this presenter registers, so any callback that arrives
        // afterwards can already use getView().
        super.attachView(mvpView);
        App.getCameraController().getFlashListeners().add(this);
        App.getCameraController().getSkyListeners().add(this);
        App.getCameraController().getTimerDelayListeners().add(this);
        App.getCameraController().getTimerModeListeners().add(this);
        App.getCameraController().getFilterListListeners().add(this);
        App.getCameraController().getFacingListeners().add(this);
        App.getCameraController().getAspectListeners().add(this);
        App.getCameraController().getFilterListeners().add(this);
        App.getCameraController().getCaptureListeners().add(this);
        App.getCameraController().getSavedPathListeners().add(this);
        App.getCameraController().getTapListeners().add(this);
        App.getCameraController().getCancelListeners().add(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Removes the same twelve registrations made in attachView, so no settings change reaches
        // this presenter once its view is gone.
        App.getCameraController().getFlashListeners().remove(this);
        App.getCameraController().getSkyListeners().remove(this);
        App.getCameraController().getTimerDelayListeners().remove(this);
        App.getCameraController().getTimerModeListeners().remove(this);
        App.getCameraController().getFilterListListeners().remove(this);
        App.getCameraController().getFacingListeners().remove(this);
        App.getCameraController().getAspectListeners().remove(this);
        App.getCameraController().getFilterListeners().remove(this);
        App.getCameraController().getCaptureListeners().remove(this);
        App.getCameraController().getSavedPathListeners().remove(this);
        App.getCameraController().getTapListeners().remove(this);
        App.getCameraController().getCancelListeners().remove(this);
    }

    public void initCamera(CameraViewEx cameraViewEx,
                           FocusImageView fp,
                           VerticalSeekBar seekBar,
                           WindowManager wm) {
        BlendPipeline pipeline;

        final FilterManager filterManager = FilterManager.getHomeInstance();
        // The selected filter comes back as a pair, and only its second element, the FilterItem,
        // is used to build the starting pipeline.
        final FilterItem filterItem = filterManager.getSelectedFilter().second;

        pipeline = filterManager.selectAndCreateFilter(filterItem);

        cameraController = CameraController.create(cameraViewEx, wm);
        cameraStateCallbacks = CameraStateCallbacks.create(getView(), this);
        aspectRatioController = AspectRatioController.create(getView());
        photoCaptureCallback = PhotoCaptureCallback.create(cameraController);
        zoomBarController = ZoomSeekBarListener.create(getView(), cameraController);
        // Created before start, so it exists when onCameraReady subscribes to it.
        // cameraStateCallbacks received this presenter as its ready listener.
        cameraSwitchSubject = PublishSubject.create();
        // Listeners fire only on change, so the current flash mode is applied once here to set the
        // initial hint visibility.
        onFlashChanged(App.getCameraController().getFlashMode());
        // cameraStateCallbacks must exist before this call, since start receives it.
        cameraController.start(cameraStateCallbacks, App.getCameraController().createCameraConfig(), pipeline);
        cameraController.setFocusListener(fp);

        // Fills the static AppState with the app context, output folder, file name, main handler
        // and display size.
        AppState.setContext(App.getAppContext());
        AppState.setOutputPath(App.getAppFolder());
        AppState.setFileName(App.getAppName());
        AppState.setHandler(App.getMainHandler());
        AppState.setPreviewSize(DisplayUtils.getDisplaySize(wm));

        seekBar.setOnSeekBarChangeListener(zoomBarController);
        // Multiplying before dividing keeps integer precision. With max 200 and exposure 50, 200 *
        // 50 = 10000 and 10000 / 100 = 100. Dividing first would give 200 * (50 / 100) = 0 for any
        // exposure below 100.
        seekBar.setProgress(seekBar.getMax() * App.getCameraController().getExposure() / 100);
        // As with flash above, the current sky state is applied once because onSkyChanged
        // otherwise runs only on change.
        onSkyChanged(App.getCameraController().getSkyState());
        getView().setFilter(filterItem);
    }

    public void releaseCamera() {
        // The null check allows this call even if initCamera never ran.
        if (cameraController != null) {
            cameraController.clearCaptureCallback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses onSavedPathChanged to hide the focus ring, show the swipe hint and drop any
        // leftover countdown.
        onSavedPathChanged(null);
        // Posting places resume on the main handler's queue, so it runs after the current message
        // instead of inside onResume.
        App.getMainHandler().post(() -> cameraController.resume());
        getView().hideLoading();
        getView().showCountdown(App.getCameraController().getTimerMode().getValue(), false);
        updateEssentialMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getMainHandler().post(() -> cameraController.pause());
        getView().hideLoading();
        // Disposing the countdown here stops a timed capture from firing while the screen is
        // paused.
        cancelCapture();
        App.getCameraController().resetCamera();
    }

    public void updatePreviewArea(Point ps) {
        // initialize must take the new preview size before setAspectRatio uses it. The zoom is
        // then reset for the new area.
        aspectRatioController.initialize(ps);
        aspectRatioController.setAspectRatio(App.getCameraController().getAspectRatio());
        zoomBarController.resetZoom();
    }

    // Returns true if a capture countdown is running, otherwise false.
    public boolean cancelTimer() {
        if (captureDisposable != null && !captureDisposable.isDisposed()) {
            // This presenter is registered as a tap listener in attachView, and its onTap disposes
            // the countdown.
            App.getCameraController().notifyTap();
            return true;
        }
        return false;
    }

    public boolean handleTouch(MotionEvent event) {
        boolean focused = false;
        // An open panel consumes the touch: it is closed and true is returned without focusing.
        if (App.getCameraController().getPanelMode().isOpen()) {
            App.getCameraController().setPanelMode(PanelMode.CLOSE);
            return true;
        }
        // The focus mode is switched off center before focusAt moves the focus to the touched
        // point.
        App.getCameraController().setFocusMode(FocusMode.NON_CENTER);
        focused = cameraController.focusAt(event.getX(), event.getY());

        if (focused) {
            // On a successful focus, the result is whatever restartHideTimer returns. If focusing
            // fails, false is returned.
            return zoomBarController.restartHideTimer();
        }
        return focused;
    }

    public boolean selectPreviousFilter() {
        // A false return means the filter swipe was not handled because a capture is counting
        // down.
        if (captureDisposable != null && !captureDisposable.isDisposed())
            return false;

        getView().switchFilter(Direction.PREVIOUS_FILTER);
        return true;
    }

    public boolean selectNextFilter() {
        if (captureDisposable != null && !captureDisposable.isDisposed())
            return false;

        getView().switchFilter(Direction.NEXT_FILTER);
        return true;
    }

    // Emits an event to the subscriber registered in onCameraReady.
    public boolean requestCameraSwitch() {
        if (captureDisposable != null && !captureDisposable.isDisposed())
            return false;

        // The subscriber ignores the emitted value; only the event matters. With no live
        // subscriber, the PublishSubject drops the event.
        cameraSwitchSubject.onNext(0);
        return true;
    }

    @Override
    public void onCameraReady() {
        // Any earlier subscription is disposed, so at most one switch subscriber waits at a time.
        if (swipeDisposable != null && !swipeDisposable.isDisposed()) {
            swipeDisposable.dispose();
        }
        // first(0) takes a single emission and then completes, so each camera-ready signal allows
        // one switch. A second request before the next onCameraReady finds no subscriber and is
        // dropped.
        swipeDisposable = cameraSwitchSubject
                .first(0)
                .subscribe(v -> {
                    App.getCameraController().notifyReadyChanged(false);
                    App.getCameraController().setTimerMode(TimerMode.OFF);
                    // BACK becomes FRONT, and any other facing becomes BACK. The timer is forced
                    // off first and readiness is cleared before the switch.
                    App.getCameraController().setCameraFacing(App.getCameraController().getCameraFacing() == CameraFacing.BACK ? CameraFacing.FRONT : CameraFacing.BACK);
                }, e -> {
                    Logger.error(TAG, "registerSubscribeSwipeBottom: Error.");
                });
    }

    @Override
    public void onFlashChanged(FlashMode flashMode) {
        // Only ON and OFF change hint visibility; any other flash mode leaves it as it is.
        switch (flashMode) {
            case ON:
                getView().showHints();
                break;
            case OFF:
                getView().hideHints();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSkyChanged(SkyState skyState) {
        // Shown takes priority over hidden. If neither is set, sky detection is unchanged.
        if (skyState.isShown()) {
            FilterManager.getHomeInstance().setSkyDetection(true);
        } else if (skyState.isHidden()) {
            FilterManager.getHomeInstance().setSkyDetection(false);
        }
    }

    @Override
    public void onTimerDelayChanged(TimerDelay delay) {
        // Passes the delay's text resource rather than a number, with timerChanged set to true.
        getView().showCountdown(delay.getTextRes(), true);
    }

    @Override
    public void onTimerModeChanged(TimerMode timerMode) {
        cameraController.setExposure(timerMode.getValue());
    }

    @Override
    public void onFilterListChanged(FilterListState state) {
        getView().showCountdown(state.getValue(), true);
    }

    @Override
    public void onFacingChanged(CameraFacing facing) {
        // The facing's value is what selects the camera in switchCamera.
        cameraController.switchCamera(facing.getValue());
    }

    @Override
    public void onAspectChanged(AspectRatio aspectRatio) {
        // Loading is hidden only when the new ratio is not active. The ratio is applied in both
        // cases.
        if (!aspectRatio.isActive()) {
            getView().hideLoading();
        }
        aspectRatioController.setAspectRatio(aspectRatio);
    }

    @Override
    public void onFilterChanged(int index, FilterItem filterItem, Direction d) {
        // The view is updated first. The rebuilt pipeline then replaces the texture filter on the
        // live preview.
        getView().setFilter(filterItem);
        getView().switchFilter(d);

        BlendPipeline blendPipeline = FilterManager.getHomeInstance().selectAndCreateFilter(filterItem);

        cameraController.setTextureFilter(blendPipeline);
    }

    @Override
    public void onCapture(boolean fromVolumeKey) {
        int sec;
        boolean silent;

        // The delay and silent mode are read once, so changing either during the countdown does
        // not affect this capture.
        sec = App.getCameraController().getTimerDelay().getSeconds();
        silent = App.getCameraSettings().isSilentMode();
        // Called before the countdown starts, so the view is prepared before the first number is
        // shown.
        getView().prepareCapture();
        // intervalRange emits 0 to sec at one-second steps starting at once, and these are mapped
        // to sec - x. With sec = 3, that gives 3, 2, 1, 0 at 0, 1, 2 and 3 seconds. With sec = 0,
        // only 0 is emitted, immediately.
        captureDisposable = Observable
                .intervalRange(0, sec + 1, 0, 1, TimeUnit.SECONDS)
                .concatMap(x -> Observable.just(sec - x))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(x -> {
                    // Non-zero values show the remaining seconds. Zero hides the countdown and
                    // plays the shutter animation on the main thread.
                    if (x != 0) {
                        getView().showCountdown(x.intValue(), false);
                    } else {
                        getView().hideCountdown();
                        getView().showShutterAnimation();
                    }
                })
                .filter(x -> x == 0)
                .observeOn(Schedulers.io())
                .subscribe(v1 -> {
                    // The tilt is held for the capture before it is logged and taken.
                    DeviceTilt.Companion.syncValues();
                    if(fromVolumeKey)
                    {
                        // Volume-key and on-screen shots are logged as separate events.
                        CameraEvent.CameraTracker.logVolumeShoot(getView().getViewContext());
                    }
                    else
                    {
                        CameraEvent.CameraTracker.logShoot(getView().getViewContext());
                    }
                    CameraEvent.CameraTracker.logFocusSS(getView().getViewContext());
                    CameraEvent.CameraTracker.logExposureSS(getView().getViewContext());
                    CameraEvent.CameraTracker.logSkySS(getView().getViewContext());

                    ModeEvent.ModeTracker.logCameraMode(getView().getViewContext());
                    ModeEvent.ModeTracker.logScreenMode(getView().getViewContext());

                    SettingsEvent.SettingsTracker.logScreenRate(getView().getViewContext());
                    SettingsEvent.SettingsTracker.logFlash(getView().getViewContext());
                    SettingsEvent.SettingsTracker.logTimer(getView().getViewContext());
                    SettingsEvent.SettingsTracker.logGrid(getView().getViewContext());

                    PreferenceEvent.PreferenceTracker.logLocation(getView().getViewContext());
                    PreferenceEvent.PreferenceTracker.logWatermark(getView().getViewContext());
                    PreferenceEvent.PreferenceTracker.logSilent(getView().getViewContext());

                    FrameEvent.Companion.adjustSs(getView().getViewContext());
                    FrameEvent.Companion.frameTwo(getView().getViewContext());

                    // The picture is taken after all logging, with the inverse of silent mode as
                    // the second argument.
                    cameraController.takePicture(photoCaptureCallback, !silent);
                }, error -> {
                    Logger.error(TAG, "onTakePicture: Error.");
                });
    }


    @Override
    public void onSavedPathChanged(String saveFilePath) {
        // The path argument is not used. Null and disposed both count as no countdown in the
        // guards elsewhere.
        getView().hideFocus();
        getView().showSwipeHint();
        if (captureDisposable != null && !captureDisposable.isDisposed()) {
            captureDisposable.dispose();
            captureDisposable = null;
        }
    }


    @Override
    public void onTap() {
        // A tap does the same cleanup as a saved path.
        onSavedPathChanged(null);
    }

    @Override
    public void onCancel(String message) {
        onSavedPathChanged(null);
        // The cancel message is not shown; a fixed save-error string is shown instead.
        getView().showToast(getView().getViewContext().getString(R.string.error_photo_save));
    }

    // Stops a running capture countdown and hides the zoom bar
    private void cancelCapture() {
        // Does the same disposal as onSavedPathChanged and also hides the zoom bar.
        if (captureDisposable != null && !captureDisposable.isDisposed()) {
            captureDisposable.dispose();
            captureDisposable = null;
        }
        zoomBarController.hideZoom();
    }

    private void updateEssentialMode() {
        boolean enabled;

        // The camera-view event is logged only when the essential permission group is granted.
        enabled = PermissionGroup.ESSENTIAL.hasPermissions(getView().getViewContext());
        if (enabled) {
            CameraEvent.CameraTracker.logCameraView(getView().getViewContext());
        }
    }
}
