/*
 * Maps a seek bar's progress from 0 to 40 onto an exposure value from 0 to 100. It stores the
 * value in the app's camera controller and in the camera session, and shows it on the camera view
 * as a step value around zero. A single cold two-second timer re-enables the camera view's
 * buttons. Each subscribe starts a fresh countdown, and cancelPendingTimer disposes the running
 * one. Touches on the bar, and restartHideTimer, cancel that countdown and reset the preview.
 * Releasing the bar starts a new countdown.
 */
package com.velvoro.filter.soda.ui.home.camera.preview;

import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.velvoro.filter.camera_common.camera1.CameraControls;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.ui.home.camera.CameraView;

import java.util.concurrent.TimeUnit;

public class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ZoomSeekBarListener";

    private CameraView cameraView;
    private CameraControls.CameraControl cameraController;

    private Disposable pendingTimer;
    private Observable<Long> timer;

    public static ZoomSeekBarListener create(CameraView cameraView, CameraControls.CameraControl controlListener) {
        ZoomSeekBarListener zoomSeekBar = new ZoomSeekBarListener();
        zoomSeekBar.cameraView = cameraView;
        zoomSeekBar.cameraController = controlListener;
        zoomSeekBar.pendingTimer = null;
        zoomSeekBar.timer = Observable.timer(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
        return zoomSeekBar;
    }

    /**
     * Inverts the exposure mapping. For example, exposure 75 becomes progress 30, which maps back
     * to 75. The seek bar argument is null because onProgressChanged never reads it.
     */
    public void resetZoom() {
        onProgressChanged(null, Math.round(40 * App.getCameraController().getExposure() / 100f), true);
    }

    public void hideZoom() {
        cancelPendingTimer();
        cameraView.setButtonsEnabled(false);
    }

    /**
     * Always returns true. It restarts the two-second countdown after resetting the preview.
     */
    public boolean restartHideTimer() {
        cancelPendingTimer();
        cameraView.resetPreview();
        pendingTimer = timer.subscribe(aLong -> cameraView.setButtonsEnabled(true));
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;

        // Progress 0..40 with 20 as the neutral position; stored as a 0..100 value
        float zoom = (progress - 20) * 0.1F;
        // Scales progress by 2.5 and rounds to one decimal before truncating. For example,
        // progress 30 gives zoom 1.0 and exposure 75, and progress 20 gives 0.0 and 50.
        int exposure = (int) (Math.round(progress * 2.5 * 10.0) / 10.0);

        App.getCameraController().setExposure(exposure);

        // Only progress 20 shows the grid. At 21, the float 0.1F converts to slightly more than
        // 0.1, so the check fails.
        cameraView.setGridVisible(-0.1 < zoom && zoom < 0.1);
        cameraView.setExposureValue(zoom);
        cameraView.showExposureValue();

        cameraController.setExposure(exposure);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelPendingTimer();
        cameraView.resetPreview();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Subscribes without cancelling first. onStartTrackingTouch has already cancelled the
        // previous countdown.
        pendingTimer = timer.subscribe(aLong -> cameraView.setButtonsEnabled(true));
    }

    /**
     * The field is cleared only when it held a live subscription.
     */
    private void cancelPendingTimer() {
        if (pendingTimer != null && !pendingTimer.isDisposed()) {
            pendingTimer.dispose();
            pendingTimer = null;
        }
    }
}
