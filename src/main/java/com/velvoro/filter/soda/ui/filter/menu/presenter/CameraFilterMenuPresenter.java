/*
 * Filter menu presenter for the live camera. It uses the home FilterManager and exchanges events
 * with the app's camera controller. attachView registers it with five controller listener lists
 * after the base setup, and detachView removes it from the same five. A click that the base logic
 * lets through switches the controller's sky state between original and filtered, broadcasts the
 * change with its direction and logs an analytics event. The controller's filter-changed callback
 * then updates the slider value and scrolls the list. A capture turns the slider off; a tap, a
 * saved path or a resume turns it back on.
 */
package com.velvoro.filter.soda.ui.filter.menu.presenter;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.analytics.FrameEvent;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.settings.CameraSettings;
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuView;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation;
import com.velvoro.filter.soda.ui.home.camera.CameraSettingsHolder;

public class CameraFilterMenuPresenter extends BaseFilterMenuPresenter implements CameraSettingsHolder.AspectListener, CameraSettingsHolder.FilterListener, CameraSettingsHolder.TapListener, CameraSettingsHolder.SavedPathListener, CameraSettingsHolder.CaptureListener {
    private static final String TAG = "CameraFilterMenuPresenter";

    public CameraFilterMenuPresenter() { }

    @Override
    public void attachView(FilterMenuView component) {
        super.attachView(component);
        App.getCameraController().getAspectListeners().add(this);
        App.getCameraController().getFilterListeners().add(this);
        App.getCameraController().getCaptureListeners().add(this);
        App.getCameraController().getSavedPathListeners().add(this);
        App.getCameraController().getTapListeners().add(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        App.getCameraController().getAspectListeners().remove(this);
        App.getCameraController().getFilterListeners().remove(this);
        App.getCameraController().getCaptureListeners().remove(this);
        App.getCameraController().getSavedPathListeners().remove(this);
        App.getCameraController().getTapListeners().remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null reuses the saved-path handler only to re-enable the slider; the path is not
        // read.
        onSavedPathChanged(null);
    }

    @Override
    protected void resetCategory() {
        // Only fetches the home model and does not reset it, unlike the photo presenter.
        FilterManager.getHomeInstance();
    }

    @Override
    protected FilterManager getFilterModel() {
        return FilterManager.getHomeInstance();
    }

    @Override
    public void onAspectChanged(CameraSettings.AspectRatio aspectRatio) { }

    @Override
    public void showCoachMark() {
        getView().setCoachMarkText(App.getResString(R.string.coach_mark));
    }

    @Override
    public void setupSlider() {
        super.setupSlider();
    }

    @Override
    public void setIntensity(int progress) {
        // Progress is applied directly to the view and the model, while the photo presenter routes
        // it through its controller.
        getView().updateProgress(progress);
        getFilterModel().setIntensity(progress);
    }

    @Override
    public boolean onFilterClicked(FilterItem item, int previousPosition, int filterPosition, boolean fromUser) {
        // A false result from the base means the click was fully handled there, so this returns
        // true without changing the sky state or notifying the controller.
        if (!super.onFilterClicked(item, previousPosition, filterPosition, fromUser)) {
            return true;
        }

        CameraSettings.SkyState change = App.getCameraController().getSkyState();
        // An original item forces the original sky state. A filtered item changes the state only
        // when it is currently original, so switching between two filters leaves it as it is.
        if (item.getType().isOriginal()) {
            App.getCameraController().setSkyState(change.toOriginal());
        } else if (change.isOriginal()) {
            App.getCameraController().setSkyState(change.toFiltered());
        }
        App.getCameraController().notifyFilterChanged(filterPosition, item, computeDirection(previousPosition, filterPosition));

        FrameEvent.Companion.frameThree(getView().getViewContext(), item.getName());

        return true;
    }

    @Override
    public void onFilterChanged(int position, FilterItem item, FilterNavigation.Direction direction) {
        // The intensity fraction is multiplied by 100, so 0.4 gives 40.
        getView().updateProgress((int) (getCurrentIntensity() * 100));
        getView().scrollToItem(position, true);
    }

    @Override
    public void onCapture(boolean started) {
        // Disables the slider whether the capture started or not.
        getView().setSliderEnabled(false);
    }

    @Override
    public void onSavedPathChanged(String savedPath) {
        getView().setSliderEnabled(true);
    }

    @Override
    public void onTap() {
        getView().setSliderEnabled(true);
    }
}
