/*
 * Top bar of the share screen: setupViews has the TopMenuPresenter made by createPresenter refresh
 * the menu, and newInstance passes no arguments because the fragment reads none.
 */
package com.velvoro.filter.soda.ui.photo.share.top

import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuFragment
import com.velvoro.filter.soda.ui.photo.menu.PhotoMenuPresenter

class TopMenuFragment : PhotoMenuFragment<TopMenuView>(), TopMenuView {
    /**
     * The cast holds because createPresenter always returns a TopMenuPresenter.
     */
    override fun setupViews() {
        (presenter as TopMenuPresenter).refreshMenu()
    }

    companion object {
        fun newInstance(): TopMenuFragment {
            return TopMenuFragment()
        }
    }


    override fun createPresenter(): PhotoMenuPresenter<TopMenuView> = TopMenuPresenter()

    override fun onBackClicked() {
        // Back closes the whole task, not just this fragment.
        activity.finishAndRemoveTask()
    }
}
