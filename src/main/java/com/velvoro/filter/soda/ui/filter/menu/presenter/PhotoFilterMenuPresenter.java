/*
 * Filter menu presenter for photo editing. It uses the photo FilterManager, which it resets on
 * every attach, and talks to the app's photo controller held in a static field. attachView
 * registers it with six controller listener lists, and detachView removes it from the same six. A
 * click adjusts the controller's sky state, clears its label, broadcasts the selection and logs an
 * analytics event. Slider changes go out through notifyIntensity and are applied in
 * onIntensityChanged. Closing the filter list returns the model, the adapter and the slider to
 * their starting state.
 */
package com.velvoro.filter.soda.ui.filter.menu.presenter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.analytics.AdjustEvent;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.settings.CameraSettings;
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuView;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation;
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks;

public class PhotoFilterMenuPresenter extends BaseFilterMenuPresenter implements PhotoEditCallbacks.IntensityListener, PhotoEditCallbacks.FilterListListener, PhotoEditCallbacks.FilterSelectListener, PhotoEditCallbacks.PathPairListener, PhotoEditCallbacks.FileSaveListener, PhotoEditCallbacks.ImagePickListener {
    private static final String TAG = "PhotoFilterMenuPresenter";
    /**
     * Read once, when the class is initialized, so App's photo controller must exist before this
     * class is first used.
     */
    private static final PhotoEditCallbacks photoCallbacks = App.getPhotoController();

    public PhotoFilterMenuPresenter() { }

    @Override
    public void attachView(FilterMenuView component) {
        super.attachView(component);
        photoCallbacks.getFilterListListeners().add(this);
        photoCallbacks.getIntensityListeners().add(this);
        photoCallbacks.getFilterListeners().add(this);
        photoCallbacks.getImageListeners().add(this);
        photoCallbacks.getFileListeners().add(this);
        photoCallbacks.getPathPairListeners().add(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        photoCallbacks.getFilterListListeners().remove(this);
        photoCallbacks.getIntensityListeners().remove(this);
        photoCallbacks.getFilterListeners().remove(this);
        photoCallbacks.getImageListeners().remove(this);
        photoCallbacks.getFileListeners().remove(this);
        photoCallbacks.getPathPairListeners().remove(this);
    }

    @Override
    protected void resetCategory() {
        FilterManager.getPhotoInstance();
        // getPhotoInstance runs before resetPhotoInstance, and the base reads the selection only
        // after both.
        FilterManager.resetPhotoInstance();
    }

    @Override
    public void resetFilters() {
        super.resetFilters();
        // After the base rebuild, the controller's sky state is set to a new ON state converted to
        // original.
        photoCallbacks.setSkyState(CameraSettings.SkyState.newON().toOriginal());
    }

    @Override
    protected FilterManager getFilterModel() {
        return FilterManager.getPhotoInstance();
    }

    @Override
    public boolean goNext(boolean animate) {
        // Short-circuits: with animate false nothing moves and false is returned; with animate
        // true the base steps the adapter.
        return animate && super.goNext(true);
    }

    @Override
    public boolean goPrevious(boolean animate) {
        return animate && super.goPrevious(true);
    }

    @Override
    public void setIntensity(int progress) {
        // The view and the model are not changed here. They change in onIntensityChanged when the
        // controller reports the value.
        photoCallbacks.notifyIntensity(progress);
    }

    @Override
    public void showCoachMark() {
        getView().setCoachMarkText(App.getResString(R.string.coach_mark));
    }

    @Override
    public void setupSlider() {
        super.setupSlider();
    }

    @Override
    public boolean onFilterClicked(FilterItem item, int previousPosition, int filterPosition, boolean fromUser) {
        if (!super.onFilterClicked(item, previousPosition, filterPosition, fromUser)) {
            return true;
        }

        CameraSettings.SkyState change = photoCallbacks.getSkyState();
        if (item.getType().isOriginal()) {
            photoCallbacks.setSkyState(change.toOriginal());
        } else if (change.isOriginal()) {
            photoCallbacks.setSkyState(change.toFiltered());
        }
        // The label is cleared before the selection is broadcast.
        photoCallbacks.setLabel("");
        photoCallbacks.notifyFilterSelected(filterPosition, item, computeDirection(previousPosition, filterPosition));

        AdjustEvent.Companion.adjustThree(getView().getViewContext(), item.getName());

        return true;
    }

    @Override
    public void onFilterListChanged(CameraSettings.FilterListState state) {
        // Opening fades the slider in from alpha 0 to 1 over 300 ms. Closing resets the state,
        // hides the slider and clears its animation.
        if (state.isOpen()) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            getView().startSliderAnimation(animation);
        } else {
            resetSliderState();
            getView().hideSlider(false);
            getView().setSliderAnimation((Animation) null);
        }
    }

    @Override
    public void onIntensityChanged(int intensity) {
        getView().updateProgress(intensity);
        // Same handling as the camera presenter's setIntensity, but reached only through a
        // controller callback.
        getFilterModel().setIntensity(intensity);
    }

    @Override
    public void onFilterSelected(int position, FilterItem item, FilterNavigation.Direction direction) {
        getView().updateProgress((int) (getCurrentIntensity() * 100));
        getView().scrollToItem(position, true);
    }

    @Override
    public void onImagePicked(String fileName) {
        // Picking an image disables the slider until a file is saved or a path pair arrives.
        getView().setSliderEnabled(false);
    }

    @Override
    public void onFileSaved(String fileName) {
        getView().setSliderEnabled(true);
    }

    @Override
    public void onPathPair(String original, String processed) {
        // Only the original path is passed on, and onFileSaved does not read it; it only enables
        // the slider.
        onFileSaved(original);
    }

    private void resetSliderState() {
        // The steps run in this order: reset the model, copy its selection, rebuild the adapter
        // and the sky state, then show that filter's intensity and scroll back to the first item.
        resetCategory();
        syncSelectedPosition();
        resetFilters();
        getView().updateProgress((int) (getCurrentIntensity() * 100));
        getView().scrollToItem(0, false);
    }
}
