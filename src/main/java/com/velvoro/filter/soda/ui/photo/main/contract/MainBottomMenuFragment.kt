/*
 * Gives the photo main screen a bottom menu by reusing the shared BottomMenuFragment typed to
 * PhotoMainContract; newInstance builds it with no arguments, and each createPresenter call
 * returns a new MainBottomMenuPresenter.
 */
package com.velvoro.filter.soda.ui.photo.main.contract

import com.velvoro.filter.soda.ui.photo.menu.BottomMenuFragment
import com.velvoro.filter.soda.ui.photo.menu.BottomMenuPresenter

/**
 * Bottom menu for the photo main screen. It differs only by supplying a MainBottomMenuPresenter.
 */
class MainBottomMenuFragment : BottomMenuFragment<PhotoMainContract>(), PhotoMainContract {

    companion object {
        fun newInstance(): MainBottomMenuFragment {
            val fragment = MainBottomMenuFragment()
            return fragment
        }
    }

    override fun createPresenter(): BottomMenuPresenter<PhotoMainContract> {
        return MainBottomMenuPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
