/*
 * Operations the presenter calls to set the menu position, icon enablement, filter icon style,
 * save-icon state and progress, and to show the exit confirmation.
 */
package com.velvoro.filter.soda.ui.photo.menu

import com.velvoro.filter.soda.ui.base.BaseView

interface BottomMenuView : BaseView {
    fun setShareVisible(visible: Boolean)
    fun setMenuOpened(opened: Boolean, animate: Boolean)
    fun setMenuIconsVisible(visible: Boolean)
    fun setFilterIcon(isNew: Boolean, isOn: Boolean)
    fun setFilterVisible(visible: Boolean)
    fun setSaveReady()
    fun setSaveSuccess()
    fun setSaveProhibited()
    fun isSaveReady(): Boolean
    fun startSaveLoading()
    fun stopSaveLoading()
    fun showExitDialog()
}
