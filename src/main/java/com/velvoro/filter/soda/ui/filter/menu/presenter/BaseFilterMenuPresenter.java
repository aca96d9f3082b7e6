/*
 * Shared presenter logic for the filter menu. It reads filters and the current selection from a
 * FilterManager model that each subclass supplies, rebuilds the adapter through the data callbacks
 * and moves the selection through the control callbacks. Both listeners must be set before
 * resetFilters, navigation or a refresh that finds changed names, because those calls use them
 * directly. Subclasses choose the model, handle intensity changes and act on the clicks that
 * onFilterClicked lets through. Badge state comes from the FilterManager in the model package, a
 * separate type, whose unchecked names are compared on attach and on resume.
 */
package com.velvoro.filter.soda.ui.filter.menu.presenter;

import android.util.Pair;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.ui.base.BasePresenter;
import com.velvoro.filter.soda.ui.filter.menu.FilterMenuView;
import com.velvoro.filter.soda.ui.filter.menu.adapter.FilterAdapterCallbacks;
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilterMenuPresenter extends BasePresenter<FilterMenuView> {
    private static final String TAG = "BaseFilterMenuPresenter";
    protected static final Pair<Float,Float> defaultSliderRange = new Pair<>(0.161f, 0.54f);
    protected static final Pair<Float,Float> alternateSliderRange = new Pair<>(0.195f, 0.574f);
    /**
     * A copy of the model's selected index, refreshed by syncSelectedPosition and by
     * onFilterClicked.
     */
    protected int selectedPosition;
    protected FilterAdapterCallbacks.DataCallbacks dataListener;
    protected FilterAdapterCallbacks.ControlCallbacks controlListener;
    private List<String> previousFilterNames;

    public BaseFilterMenuPresenter() { }

    public void setDataListener(FilterAdapterCallbacks.DataCallbacks adapterListener) {
        this.dataListener = adapterListener;
    }

    public void setControlListener(FilterAdapterCallbacks.ControlCallbacks adapterListener) {
        this.controlListener = adapterListener;
    }

    @Override
    public void attachView(FilterMenuView component) {
        super.attachView(component);

        // The order matters: the subclass prepares its model before the selected index is read
        // from it, and the badge baseline is recorded last.
        resetCategory();
        syncSelectedPosition();
        refreshFilterNames();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFilterNames();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected abstract void resetCategory();

    public void resetFilters() {
        // The list is rebuilt before the selection is applied, because selectPosition indexes into
        // the new items.
        refreshAdapter();
        selectCurrentInAdapter();
    }

    public void setupSlider() {
        getView().setSliderY(App.getPixelSize(R.dimen.filter_slider_container_start_offset));
        // The intensity is multiplied by 100 and truncated for the slider, so 0.755 becomes 75.
        getView().updateProgress((int) (getCurrentIntensity() * 100));
        getView().scrollToItem(selectedPosition, false);
    }

    public abstract void setIntensity(int progress);

    /**
     * Returns false when the click needs no more work. That covers an original item clicked while
     * an original filter is current, and a repeat tap on the current filter, which toggles the
     * slider. Returns true otherwise, after hiding the slider if the new item is original.
     */
    public boolean onFilterClicked(FilterItem item, int previousPosition, int filterPosition, boolean fromUser) {
        // Read from the model before the subclass applies the clicked item.
        selectedPosition = getFilterModel().getSelectedFilter().first;
        FilterItem currentFilter = getFilterModel().getSelectedFilter().second;

        if (currentFilter.getType().isOriginal() && item.getType().isOriginal()) {
            return false;
        }

        if (item.getType().isOriginal()) {
            getView().hideSlider(false);
            return true;
        } else if (item.getName().equals(currentFilter.getName())) {
            getView().toggleSlider();
            return false;
        }

        return true;
    }

    abstract protected FilterManager getFilterModel();

    public boolean goNext(boolean animate) {
        // animate is ignored here. The adapter wraps at either end and reports the move to its
        // selection listener.
        this.controlListener.selectNext();
        return true;
    }

    public boolean goPrevious(boolean animate) {
        this.controlListener.selectPrevious();
        return true;
    }

    public abstract void showCoachMark();

    protected void syncSelectedPosition() {
        selectedPosition = getFilterModel().getSelectedFilter().first;
    }

    protected void refreshAdapter() {
        ArrayList<FilterItem> filters = new ArrayList<>();
        // Items follow the order of getFilterNames, and each name must have an entry in
        // getFilterMap for the lookup to succeed.
        for (String filterName : getFilterModel().getFilterNames()) {
            filters.add(getFilterModel().getFilterMap().get(filterName).second);
        }
        dataListener.clearFilters();
        dataListener.addFilters(filters);
        getView().scrollToItem(0, false);
    }

    protected void selectCurrentInAdapter() {
        // Passing false means restoring the highlight triggers no selection callback and does not
        // mark the filter as checked.
        controlListener.selectPosition(selectedPosition, false);
    }

    /**
     * Only the sign of the move matters: 2 to 3 or 2 to 6 gives NEXT_FILTER, 5 to 4 or 5 to 0
     * gives PREVIOUS_FILTER, and no move gives NEXT_FILTER. So a wrap from the last item to the
     * first counts as PREVIOUS_FILTER.
     */
    protected FilterNavigation.Direction computeDirection(int previousPosition, int newPosition) {
        FilterNavigation.Direction direction = FilterNavigation.Direction.NEXT_FILTER;
        int movement = newPosition - previousPosition;

        if (movement == 0) {
            return direction;
        }

        if (Math.abs(movement) == 1) {
            if (newPosition < previousPosition) {
                direction = FilterNavigation.Direction.PREVIOUS_FILTER;
            } else if (newPosition > previousPosition) {
                direction = FilterNavigation.Direction.NEXT_FILTER;
            }
        } else {
            if (newPosition < previousPosition) {
                direction = FilterNavigation.Direction.PREVIOUS_FILTER;
            } else if (newPosition > previousPosition) {
                direction = FilterNavigation.Direction.NEXT_FILTER;
            }
        }

        return direction;
    }

    protected float getCurrentIntensity() {
        FilterItem currentFilter = getFilterModel().getSelectedFilter().second;
        return currentFilter.getIntensity();
    }

    // Refreshes the items whose names dropped out of the unchecked list since the last call
    protected void refreshFilterNames() {
        // The first call only records the baseline. Later calls compare against it. Example: a
        // baseline of [A, B, C] and a current list of [B] leave [A, C], both rows are rebound, and
        // [B] becomes the new baseline. Once the baseline is empty, calls do nothing and it stays
        // empty.
        if (previousFilterNames == null) {
            previousFilterNames = com.velvoro.filter.soda.model.FilterManager.getInstance().getUncheckedFilterNames();
        } else if (previousFilterNames.size() > 0) {
            List<String> currentFilterList = com.velvoro.filter.soda.model.FilterManager.getInstance().getUncheckedFilterNames();
            previousFilterNames.removeAll(currentFilterList);

            List<String> changedFilterNames = previousFilterNames;
            previousFilterNames = currentFilterList;

            for (String changedFilter : changedFilterNames) {
                dataListener.onFilterNameChanged(changedFilter);
            }
        }
    }
}
