/*
 * Marker contract for the photo main screen, adding nothing to BottomMenuView.
 */
package com.velvoro.filter.soda.ui.photo.main.contract;

import com.velvoro.filter.soda.ui.photo.menu.BottomMenuView;

public interface PhotoMainContract extends BottomMenuView {
}
