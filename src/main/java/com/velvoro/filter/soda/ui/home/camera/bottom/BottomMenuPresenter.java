/*
 * Turns camera controller events into updates of the bottom menu view. attachView registers this
 * presenter with nine listener lists on App.getCameraController(), and detachView removes it from
 * the same lists. Readiness and the end of a capture enable the icons. Aspect, filter-list and
 * filter changes recompute the icon variant, the container offsets and the shutter scale. The
 * fragment's clicks come back in as capture, onFilterOpen, resetFilter and onGalleryOpen, which
 * write to the same controller. During a capture, onCapture disables the icons and starts the
 * shutter progress. onSavedPathChanged, onTap or onCancel later re-enable the icons and stop the
 * progress.
 */
package com.velvoro.filter.soda.ui.home.camera.bottom;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.analytics.PictureEvent;
import com.velvoro.filter.soda.model.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.settings.CameraSettings;
import com.velvoro.filter.soda.ui.base.BasePresenter;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation;
import com.velvoro.filter.soda.ui.home.camera.CameraSettingsHolder;

public class BottomMenuPresenter extends BasePresenter<BottomMenuView> implements
    CameraSettingsHolder.AspectListener,
    CameraSettingsHolder.ReadyListener,
    CameraSettingsHolder.FilterListListener,
    CameraSettingsHolder.FilterListener,
    CameraSettingsHolder.TapListener,
    CameraSettingsHolder.SavedPathListener,
    CameraSettingsHolder.PathListener,
    CameraSettingsHolder.CaptureListener,
    CameraSettingsHolder.CancelListener {

    private static final String TAG = "BottomMenuPresenter";

    /**
     * Every list added to here must also be removed from in detachView. Otherwise the controller
     * keeps calling into a detached presenter.
     */
    @Override
    public void attachView(BottomMenuView view) {
        super.attachView(view);
        App.getCameraController().getAspectListeners().add(this);
        App.getCameraController().getReadyListeners().add(this);
        App.getCameraController().getFilterListListeners().add(this);
        App.getCameraController().getFilterListeners().add(this);
        App.getCameraController().getTapListeners().add(this);
        App.getCameraController().getSavedPathListeners().add(this);
        App.getCameraController().getPathListeners().add(this);
        App.getCameraController().getCaptureListeners().add(this);
        App.getCameraController().getCancelListeners().add(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        App.getCameraController().getAspectListeners().remove(this);
        App.getCameraController().getReadyListeners().remove(this);
        App.getCameraController().getFilterListListeners().remove(this);
        App.getCameraController().getFilterListeners().remove(this);
        App.getCameraController().getTapListeners().remove(this);
        App.getCameraController().getSavedPathListeners().remove(this);
        App.getCameraController().getPathListeners().remove(this);
        App.getCameraController().getCaptureListeners().remove(this);
        App.getCameraController().getCancelListeners().remove(this);
    }

    /**
     * Pulls the current aspect, filter-list and new-filter state from the controller and
     * FilterManager, instead of waiting for change events.
     */
    public void refreshControls() {
        boolean colored = App.getCameraController().getAspectRatio().useColoredIcons();
        boolean open = App.getCameraController().getFilterListState().isOpen();
        boolean hasNew = FilterManager.getInstance().hasUncheckedFilters();

        getView().setGalleryIcon(colored);
        getView().setFilterIcon(hasNew, open, colored);
        // Icons start disabled, and onReadyChanged is what enables them.
        getView().setIconsEnabled(false);
    }

    /**
     * Resets to the main controls when the screen resumes, in case the timer container was left
     * showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().showMainContainer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reapplies container offsets and shutter scale for the current list state, without animation.
     * It does not change the filter icon.
     */
    public void refreshFilterIcon() {
        boolean open = App.getCameraController().getFilterListState().isOpen();
        getView().setTimerContainerOpened(open);
        getView().setMainContainerOffset(open, false);
        getView().setShutterScale(open, false);
    }

    @Override
    public void onReadyChanged(boolean ready) {
        getView().setIconsEnabled(ready);
    }

    /**
     * Uses the passed state rather than re-reading the controller, and animates the offset and the
     * scale. The filter icon is refreshed in the same pass.
     */
    @Override
    public void onFilterListChanged(CameraSettings.FilterListState value) {
        boolean colored = App.getCameraController().getAspectRatio().useColoredIcons();
        boolean hasNew = FilterManager.getInstance().hasUncheckedFilters();
        getView().setTimerContainerOpened(value.isOpen());
        getView().setMainContainerOffset(value.isOpen(), true);
        getView().setShutterScale(value.isOpen(), true);
        getView().setFilterIcon(hasNew, value.isOpen(), colored);
    }

    /**
     * Only the colored/white icon variant depends on the aspect ratio. The open and new-filter
     * flags are re-read so setFilterIcon receives all three values.
     */
    @Override
    public void onAspectChanged(CameraSettings.AspectRatio value) {
        boolean open = App.getCameraController().getFilterListState().isOpen();
        boolean hasNew = FilterManager.getInstance().hasUncheckedFilters();
        getView().setGalleryIcon(value.useColoredIcons());
        getView().setFilterIcon(hasNew, open, value.useColoredIcons());
    }

    /**
     * A filter change can change hasUncheckedFilters, so the new-filter badge is recomputed.
     */
    @Override
    public void onFilterChanged(int index, FilterItem value, FilterNavigation.Direction direction) {
        boolean open = App.getCameraController().getFilterListState().isOpen();
        boolean colored = App.getCameraController().getAspectRatio().useColoredIcons();
        boolean hasNew = FilterManager.getInstance().hasUncheckedFilters();
        getView().setFilterIcon(hasNew, open, colored);
    }

    /**
     * The timer container is shown only when the timer mode is not off. A capture without the
     * timer keeps the main controls visible.
     */
    @Override
    public void onCapture(boolean fromVolumeKey) {
        getView().setIconsEnabled(false);
        getView().startShutterProgress();

        if (!App.getCameraController().getTimerMode().isOff()) {
            getView().showTimerContainer();
        }
    }

    /**
     * Restores the main controls, but leaves the icons disabled and the progress running. The
     * capture is treated as finished only on onSavedPathChanged, onTap or onCancel.
     */
    @Override
    public void onPathChanged(String value) {
        getView().showMainContainer();
    }

    @Override
    public void onSavedPathChanged(String value) {
        getView().setIconsEnabled(true);
        getView().stopShutterProgress();
    }

    /**
     * Runs the same three steps as onCancel.
     */
    @Override
    public void onTap() {
        getView().showMainContainer();
        getView().setIconsEnabled(true);
        getView().stopShutterProgress();
    }

    @Override
    public void onCancel(String path) {
        getView().showMainContainer();
        getView().setIconsEnabled(true);
        getView().stopShutterProgress();
    }

    /**
     * Closes the panel before the fragment starts the gallery. The analytics event uses the view's
     * context.
     */
    public void onGalleryOpen() {
        App.getCameraController().setPanelMode(CameraSettings.PanelMode.CLOSE);
        PictureEvent.PictureTracker.logGallery(getView().getViewContext());
    }

    /**
     * The panel is closed before the capture request. With the timer on, the filter list is closed
     * after capture is requested, so the list is not left open during the countdown.
     */
    public void capture(boolean fromVolumeKey) {
        App.getCameraController().setPanelMode(CameraSettings.PanelMode.CLOSE);
        App.getCameraController().capture(fromVolumeKey);

        if (!App.getCameraController().getTimerMode().isOff()) {
            App.getCameraController().setFilterListState(CameraSettings.FilterListState.CLOSE);
        }
    }

    /**
     * Toggles rather than only opening. Listeners then receive the new state through
     * onFilterListChanged.
     */
    public void onFilterOpen() {
        CameraSettings.FilterListState nextState = App.getCameraController().getFilterListState().toggle();
        App.getCameraController().setFilterListState(nextState);
    }

    /**
     * Called from the timer button. It switches the controller's timer mode and does not touch the
     * filter.
     */
    public void resetFilter() {
        App.getCameraController().switchTimer();
    }

}
