/*
 * Display operations a photo menu presenter calls on its fragment: sky icon state, icon enablement
 * and the page index label.
 */
package com.velvoro.filter.soda.ui.photo.menu

import com.velvoro.filter.soda.ui.base.BaseView

interface PhotoMenuView : BaseView {
    fun setCloudState(enabled: Boolean)
    fun setSkyIconVisible(visible: Boolean)
    fun setIconsVisible(enabled: Boolean)
    fun showIndexIndicator()
    fun hideIndexIndicator()
    fun setIndexText(index: Int, total: Int)
}
