package com.velvoro.filter.soda.ui.photo.main.contract

import com.velvoro.filter.soda.ui.photo.menu.BottomMenuFragment
import com.velvoro.filter.soda.ui.photo.menu.BottomMenuPresenter

/**
 * Bottom menu for the photo main screen. It differs only by supplying a TopMenuPresenter.
 */
class TopMenuFragment2 : BottomMenuFragment<PhotoMainContract>(), PhotoMainContract {

    companion object {
        fun newInstance(): TopMenuFragment2 {
            val fragment = TopMenuFragment2()
            return fragment
        }
    }

    override fun createPresenter(): BottomMenuPresenter<PhotoMainContract> {
        return TopMenuPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
