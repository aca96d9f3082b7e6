/*
 * Declares the view contract for the center share menu, adding nothing to PhotoFilterView.
 */
package com.velvoro.filter.soda.ui.photo.share.center

import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterView

interface CenterMenuView : PhotoFilterView {
}
