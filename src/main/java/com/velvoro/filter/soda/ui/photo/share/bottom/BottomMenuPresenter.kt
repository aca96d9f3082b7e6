/*
 * A bottom menu presenter that calls onReady on the view on every resume once setFromCloud(true)
 * has been called.
 */
package com.velvoro.filter.soda.ui.photo.share.bottom

class BottomMenuPresenter : com.velvoro.filter.soda.ui.photo.menu.BottomMenuPresenter<BottomMenuView>() {
    private var fromCloud: Boolean = false

    fun setFromCloud(isFromCloud: Boolean) {
        fromCloud = isFromCloud
    }

    override fun onResume() {
        super.onResume()
        if (fromCloud) {
            view.onReady()
        }
    }
}
