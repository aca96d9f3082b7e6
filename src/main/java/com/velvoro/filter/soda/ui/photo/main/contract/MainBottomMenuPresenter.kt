/*
 * A bottom menu presenter bound to PhotoMainContract that adds nothing to BottomMenuPresenter.
 */
package com.velvoro.filter.soda.ui.photo.main.contract

import com.velvoro.filter.soda.ui.photo.menu.BottomMenuPresenter

class MainBottomMenuPresenter : BottomMenuPresenter<PhotoMainContract>()
