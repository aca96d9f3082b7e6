/*
 * A photo filter view that can also be told to show a given position.
 */
package com.velvoro.filter.soda.ui.photo.main.center

import com.velvoro.filter.soda.ui.photo.menu.PhotoFilterView

interface CenterMenuView : PhotoFilterView {
    fun showPosition(position: Int)
}
