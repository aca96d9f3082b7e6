/*
 * Holds only the direction enum that tags a filter change as a step forward or a step back.
 */
package com.velvoro.filter.soda.ui.filter.menu.navigation;

public class FilterNavigation {

    public enum Direction {
        NEXT_FILTER,
        PREVIOUS_FILTER
    }
}
