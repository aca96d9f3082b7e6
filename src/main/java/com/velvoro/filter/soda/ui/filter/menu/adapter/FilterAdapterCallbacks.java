/*
 * Splits the filter strip adapter's contract into two callback groups. One group replaces the
 * listed filters or refreshes them by name, and the other moves the selection to a given position
 * or one step either way.
 */
package com.velvoro.filter.soda.ui.filter.menu.adapter;

import com.velvoro.filter.soda.model.filter.FilterItem;

import java.util.ArrayList;

public interface FilterAdapterCallbacks {
    interface DataCallbacks {
        void addFilters(ArrayList<FilterItem> filters);

        void clearFilters();

        void onFilterNameChanged(String name);
    }

    interface ControlCallbacks {
        void selectPosition(int position, boolean notifyListener);

        void selectPrevious();

        void selectNext();
    }
}
