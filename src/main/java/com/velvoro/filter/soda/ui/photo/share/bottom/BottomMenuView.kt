/*
 * A bottom menu view that also receives an onReady call from its presenter.
 */
package com.velvoro.filter.soda.ui.photo.share.bottom

interface BottomMenuView : com.velvoro.filter.soda.ui.photo.menu.BottomMenuView {
    fun onReady()
}
