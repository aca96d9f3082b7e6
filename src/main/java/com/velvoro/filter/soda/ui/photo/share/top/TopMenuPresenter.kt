/*
 * Presents the top share menu, hiding the view's index indicator on open or refresh.
 */
package com.velvoro.filter.soda.ui.photo.share.top

import com.velvoro.filter.soda.settings.CameraSettings
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuPresenter

class TopMenuPresenter : PhotoMenuPresenter<TopMenuView>() {

    override fun onFilterListChanged(result: CameraSettings.FilterListState) {
        super.onFilterListChanged(result)
        // Runs after the parent's handling; a closing list leaves the indicator unchanged.
        if (result.isOpen) {
            view.hideIndexIndicator()
        }
    }

    fun refreshMenu() {
        view.hideIndexIndicator()
    }

}
