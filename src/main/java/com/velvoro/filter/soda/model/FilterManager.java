/*
 * Works out which filters from the bundled filter list are new to the user, meaning they are
 * neither built-in defaults nor already marked as seen, and stores the seen names in shared
 * preferences. init reads the names from a JSON asset, removes the default names and the stored
 * checked names, and keeps what remains in an in-memory set. The query methods read only that set.
 * markFilterChecked removes one name from the set and adds it to the stored set, so the filter
 * stays seen after a restart.
 */
package com.velvoro.filter.soda.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvoro.filter.camera_common.util.FileUtil;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.camera_common.util.PrefsUtil;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.model.filter.FilterItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterManager {
	private static final String TAG = "FilterManager";

	/**
	 * Names in this list never count as unchecked, even when the asset lists them.
	 */
	private static final String[] FILTER_DEFAULT = {"Original", "Picnic", "Wash",
			"Sunday", "Ariel", "Forest", "Wherever", "Cream", "Brunch",
			"Candy", "Sheep", "Love", "Alice", "Winter", "Sunset",
			"Here", "Ending", "LALA", "Rainbow", "Walk",
			"Aloha", "Rain", "Milk", "Vanilla", "Rosewood",
			"Berry", "Diary", "Blossom", "Macaron", "Wine",
			"Aurora", "Lavender"};
	private final SharedPreferences preferences;

	private boolean initialized;
	/**
	 * Stays empty until init runs, so before init every query reports no unchecked filters; after
	 * that it only shrinks.
	 */
	private final Set<String> uncheckedFilterNameSet;

	public static FilterManager getInstance() {
		return instance;
	}

	/**
	 * Created when the class loads, so the constructor's call to App.getAppContext() happens at
	 * that point.
	 */
	public static FilterManager instance = new FilterManager();

	private FilterManager() {
		preferences = PrefsUtil.getPreferences(App.getAppContext(), "FilterInfo");
		uncheckedFilterNameSet = new HashSet<>();
	}

	public void markFilterChecked(FilterItem filterItem) {
		// Once every filter has been seen, this skips the preferences read and write.
		if (uncheckedFilterNameSet.size() == 0) {
			return;
		}

		String name = filterItem.getName();
		// Defaults, names already seen, and unknown names are not in the set, so they leave
		// preferences untouched.
		if (!uncheckedFilterNameSet.remove(name)) {
			return;
		}

		logState();

		// getCheckedFilterNames returns a fresh HashSet, so adding to it does not change the set
		// that getStringSet returned.
		Set<String> checkedFilterNameSet = getCheckedFilterNames();
		checkedFilterNameSet.add(name);
		PrefsUtil.putValue(preferences, "checkedFilterNames", checkedFilterNameSet, Set.class);
	}

	public boolean isFilterUnchecked(FilterItem filterItem) {
		if (uncheckedFilterNameSet.size() <= 0) {
			return false;
		}

		for (String name : uncheckedFilterNameSet) {
			if (filterItem.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}

	public boolean hasUncheckedFilters() {
		return !uncheckedFilterNameSet.isEmpty();
	}

	/**
	 * The list is a new copy, so callers can change it freely; its order follows HashSet iteration
	 * and is not defined.
	 */
	public List<String> getUncheckedFilterNames() {
		List<String> nameList = new ArrayList<>();
		nameList.addAll(uncheckedFilterNameSet);
		return nameList;
	}

	/**
	 * A second call throws AssertionError rather than adding the names again.
	 */
	@SuppressWarnings("AccessStaticViaInstance")
	public void init(Context context) {
		if (initialized) {
			throw new AssertionError("Already initialized");
		}

		// Example: the asset holds {"Picnic","Neon","Glow"} and the stored checked names are
		// {"Glow"}; "Picnic" is a default, so the unchecked set becomes {"Neon"}.
		Set<String> filterNameSet = loadFilterList(context);
		filterNameSet.removeAll(getDefaultFilterNames());
		filterNameSet.removeAll(getCheckedFilterNames());
		uncheckedFilterNameSet.addAll(filterNameSet);

		initialized = true;

		logState();
	}

	private Set<String> getDefaultFilterNames() {
		return new HashSet<>(Arrays.asList(FILTER_DEFAULT));
	}

	private Set<String> getCheckedFilterNames() {
		Set<String> emptyNameSet = new HashSet<>();
		Set<String> checkedFilterNameSet = new HashSet<>();
		checkedFilterNameSet.addAll(preferences.getStringSet("checkedFilterNames", emptyNameSet));
		return checkedFilterNameSet;
	}

	private Set<String> loadFilterList(Context context) {
		String json = FileUtil.readAsset(context, "json/FilterList.json", false);

		TypeToken<HashSet<String>> type = new TypeToken<HashSet<String>>() {
		};
		HashSet<String> filterNames = new Gson().fromJson(json, type.getType());
		// If Gson gives back null, for example for an empty document, an empty set is used, so
		// init's removeAll calls still have a set to work on.
		if (filterNames == null) {
			filterNames = new HashSet<>();
		}

		return filterNames;
	}

	private void logState() {
		Logger.log(TAG, "debug: " + uncheckedFilterNameSet);
	}
}
