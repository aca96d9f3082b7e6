/*
 * Loads filter definitions from bundled assets: names come from FilterList.json, and each name's
 * "<name>Filter.json" is parsed with Gson into a FilterItem. A shared template holds the loaded
 * data. The home and photo instances are copies of it, each with its own FilterItem copies,
 * selection and sky flags. selectAndCreateFilter builds and keeps a BlendPipeline that the
 * intensity and sky setters then adjust. getImageFilter builds a fresh, unstored pipeline for the
 * current selection. The "Original" filter never yields a pipeline.
 */
package com.velvoro.filter.soda.data.repository;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.util.FileUtil;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.blend.pipeline.BlendPipeline;
import com.velvoro.filter.soda.model.filter.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterManager implements Cloneable {
    private static final String TAG = "FilterManager";

    /**
     * Built by whichever instance getter runs first, except that getHomeInstance always rebuilds
     * it on its first call. The name passed in sets only the template's own selection.
     */
    private static FilterManager template;
    private static FilterManager homeInstance;
    private static FilterManager photoInstance;

    /**
     * Filled in FilterList.json order. A name's position here is the Integer stored in its
     * filterMap Pair.
     */
    private List<String> filterNames = new ArrayList<>();
    private Map<String, Pair<Integer, FilterItem>> filterMap = new HashMap<>();
    /**
     * Points at a Pair inside this instance's filterMap, or is null when the selected name is not
     * there.
     */
    private Pair<Integer, FilterItem> selectedFilter;

    /**
     * Set only by selectAndCreateFilter. The setters below forward changes to it, and do nothing
     * while it is null.
     */
    private BlendPipeline imageFilter;
    /**
     * Both flags are applied to each pipeline that createImageFilter builds, so values set before
     * a pipeline exists still take effect.
     */
    private boolean skyMaskEnabled;
    private boolean skyDetection;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Leaves both collections empty for copy() to fill.
     */
    private FilterManager() {
        // NOTE(do not call): for copy()
    }

    /**
     * Filters must be loaded before anything is selected or copied, since the selection is looked
     * up in filterMap.
     */
    private FilterManager(String name) {
        loadFilters(name);
        initEmpty();
    }

    /**
     * The home copy starts on "Blossom" with sky masking and sky detection both switched on.
     */
    public static FilterManager getHomeInstance() {
        if (homeInstance == null) {
            template = new FilterManager("Blossom");
            try {
                homeInstance = template.copy();
            } catch (CloneNotSupportedException e) {
                Logger.debug(TAG, "getInstanceFromHome: Clone Fail");
            }
            homeInstance.selectFilter("Blossom");

            homeInstance.setSkyMaskEnabled(true);
            homeInstance.setSkyDetection(true);
        }

        return homeInstance;
    }

    /**
     * Reuses the home template when that was built first. Otherwise it loads one with "Original"
     * selected. The photo copy selects "Original", turns sky masking off and keeps sky detection
     * on.
     */
    public static FilterManager getPhotoInstance() {
        if (photoInstance == null) {
            try {
                if (template == null) {
                    template = new FilterManager("Original");
                }
                photoInstance = template.copy();
            } catch (CloneNotSupportedException e) {
                Logger.debug(TAG, "getInstanceFromPhoto: Clone Fail");
            }
            photoInstance.selectFilter("Original");

            photoInstance.setSkyMaskEnabled(false);
            photoInstance.setSkyDetection(true);
        }

        return photoInstance;
    }

    /**
     * Drops the photo copy, with its selection, flags and pipeline, and makes a new one from the
     * template.
     */
    public static void resetPhotoInstance() {
        photoInstance = null;
        getPhotoInstance();
    }

    /**
     * Returns the live list rather than a copy, so changes by callers alter this instance.
     */
    public List<String> getFilterNames() {
        return filterNames;
    }

    public Map<String, Pair<Integer, FilterItem>> getFilterMap() {
        return filterMap;
    }

    public Pair<Integer, FilterItem> getSelectedFilter() {
        return selectedFilter;
    }

    /**
     * The Pair index is the position in filterNames, so the third name gets 2. The sky mask and
     * sky detection flags and the pipeline are not carried over. The selection is always "Blossom", or
     * null if that name is absent.
     */
    protected FilterManager copy() throws CloneNotSupportedException {
        FilterManager newFilterManager = new FilterManager();

        for (int i = 0; i < filterNames.size(); i++) {
            String key = filterNames.get(i);
            // Every name in filterNames has a map entry because loadFilters fills both in the same
            // loop.
            FilterItem value = filterMap.get(key).second.copy();

            newFilterManager.filterNames.add(key);
            newFilterManager.filterMap.put(key, new Pair<>(i, value));
        }
        newFilterManager.selectedFilter = newFilterManager.filterMap.get("Blossom");

        return newFilterManager;
    }

    /**
     * Example: a list ["Original","Blossom"] reads json/OriginalFilter.json and
     * json/BlossomFilter.json, with indexes 0 and 1.
     */
    private void loadFilters(String selectedFilterName) {
        Gson gson = new Gson();

        String filterList = FileUtil.readAsset(App.getAppContext(), "json/FilterList.json", false);
        filterNames = gson.fromJson(filterList, new TypeToken<ArrayList<String>>() {
        }.getType());

        for (int i = 0; i < filterNames.size(); i++) {
            String filterName = filterNames.get(i);
            String filterUrl = "json/" + filterName + "Filter.json";

            String filterContents = FileUtil.readAsset(App.getAppContext(), filterUrl, false);

            FilterItem value = gson.fromJson(filterContents, FilterItem.class);
            // Underscores in the stored path become slashes, so "filters_blossom" becomes
            // "filters/blossom".
            value.setPath(value.getPath().replace("_", "/"));

            filterMap.put(filterName, new Pair<>(i, value));
        }

        selectFilter(selectedFilterName);
        // Only writes each entry to the debug log in filterNames order. Nothing is changed.
        checkFilters(filterMap);
    }

    private void selectFilter(String newFilterName) {
        selectedFilter = filterMap.get(newFilterName);
    }


    /* ----------------------------------------------------------------------------- */
    /* Image Filter Setter */
    public BlendPipeline getImageFilter() {
        // Makes a new unscaled pipeline on each call and does not keep it, so setIntensity and the
        // sky setters never reach it. A null selection makes this throw.
        return createImageFilter(selectedFilter.second, false);
    }

    /**
     * The old pipeline is cleared first, so choosing "Original" leaves none and the setters become
     * no-ops. The selection is looked up by name in this manager's own map, while the pipeline is
     * built from the item passed in.
     */
    public BlendPipeline selectAndCreateFilter(FilterItem selectedFilter) {
        clearImageFilter();

        this.selectedFilter = filterMap.get(selectedFilter.getName());
        this.imageFilter = createImageFilter(selectedFilter, true);

        return imageFilter;
    }

    /**
     * Returns null for a missing item or "Original", which means the image is shown unfiltered.
     */
    private BlendPipeline createImageFilter(FilterItem filterInfo, boolean isScaledLoad) {
        BlendPipeline newImageFilter;

        if (filterInfo == null) {
            return null;
        }

        if (filterInfo.getName().equals("Original")) {
            return null;
        }

        newImageFilter = new BlendPipeline(filterInfo);
        if (newImageFilter == null) {
            return null;
        }

        newImageFilter.setSkyMaskEnabled(skyMaskEnabled);
        newImageFilter.setSkyDetection(skyDetection);
        newImageFilter.setScaledLoad(isScaledLoad);

        Logger.debug(TAG, "getImageFilter: " + newImageFilter.toString());

        return newImageFilter;
    }


    /**
     * Takes a percentage for the kept pipeline; it is not stored, so a pipeline created later
     * starts at its own default.
     */
    public void setIntensity(int opacity) {
        if (imageFilter == null) {
            return;
        }

        imageFilter.setOpacityPercent(opacity);
    }

    /**
     * The flag is stored even without a pipeline, so the next one created picks it up.
     */
    public void setSkyMaskEnabled(boolean skyMaskEnabled) {
        this.skyMaskEnabled = skyMaskEnabled;

        if (imageFilter == null) {
            return;
        }

        imageFilter.setSkyMaskEnabled(skyMaskEnabled);
    }

    public void setSkyDetection(boolean skyDetection) {
        this.skyDetection = skyDetection;

        if (imageFilter == null) {
            return;
        }

        imageFilter.setSkyDetection(skyDetection);
    }

    private void clearImageFilter() {
        imageFilter = null;
    }
    /* ----------------------------------------------------------------------------- */

    /* ----------------------------------------------------------------------------- */
    private void checkFilters(Map<String, Pair<Integer, FilterItem>> filterMap) {
        Observable.fromIterable(filterNames).flatMap(new Function<String, Observable<Pair<Integer, FilterItem>>>() {
            @Override
            public Observable<Pair<Integer, FilterItem>> apply(String filterName) {
                return Observable.just(filterMap.get(filterName));
            }

        }).subscribe(new Consumer<Pair<Integer, FilterItem>>() {
            @Override
            public void accept(Pair<Integer, FilterItem> filterItemPair) {
                Logger.debug(TAG, "checkFilters: " + filterItemPair);
            }
        });
    }
    /* ----------------------------------------------------------------------------- */

    private void initEmpty() {
    }
}
