/*
 * Declares the view contract for the top share menu, adding nothing to PhotoMenuView.
 */
package com.velvoro.filter.soda.ui.photo.share.top

import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuView

interface TopMenuView : PhotoMenuView {
}
