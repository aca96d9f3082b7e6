/*
 * Receives camera lifecycle events and forwards them to the UI and to the app's camera controller.
 * When a session ends, it shows loading, reapplies the selected home filter, resets focus to
 * center and marks the camera ready. Release marks it not ready, and an error refreshes the UI.
 * Everything except onCameraReady goes through cameraView.runOnUi, and each of those returns early
 * when no camera view was given to create.
 */
package com.velvoro.filter.soda.ui.home.camera.preview;

import com.velvoro.filter.camera_common.camera1.CameraController;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.settings.CameraSettings;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation;
import com.velvoro.filter.soda.ui.home.camera.CameraView;

public class CameraStateCallbacks implements CameraController.CameraListener {

    private static final String TAG = "CameraStateCallbacks";
    private CameraView cameraView;
    private CameraReadyListener readyListener;

    public static CameraStateCallbacks create(CameraView cameraView, CameraReadyListener listener) {
        CameraStateCallbacks stateCallbacks = new CameraStateCallbacks();
        stateCallbacks.cameraView = cameraView;
        stateCallbacks.readyListener = listener;

        return stateCallbacks;
    }

    /**
     * Forwarded directly, without the UI-thread hop and without the cameraView null check used by
     * the other callbacks.
     */
    @Override
    public void onCameraReady() {
        Logger.log(TAG, "onCompletedCameraOpen: ");
        readyListener.onCameraReady();
    }

    @Override
    public void onCameraSessionEnded() {
        if (cameraView == null) return;

        // The order matters: setCameraReady(true) comes last, so ready listeners such as
        // BottomMenuPresenter enable their controls only after the filter and focus have been
        // restored.
        cameraView.runOnUi(() -> {
            Logger.log(TAG, "onCompletedCameraAspectRatio: ");
            cameraView.showLoading();
            cameraView.setFilter(FilterManager.getHomeInstance().getSelectedFilter().second);
            cameraView.switchFilter(FilterNavigation.Direction.PREVIOUS_FILTER);
            App.getCameraController().setFocusMode(CameraSettings.FocusMode.CENTER);
            App.getCameraController().setCameraReady(true);
        });
    }

    @Override
    public void onCameraReleased() {
        if (cameraView == null) return;

        cameraView.runOnUi(() -> App.getCameraController().setCameraReady(false));
    }

    @Override
    public void onCameraError(String error) {
        if (cameraView == null) return;

        cameraView.runOnUi(() -> cameraView.refreshUi());
    }
}
