/*
 * Contract the presenter uses to switch the settings button's new-item badge.
 */
package com.velvoro.filter.soda.ui.front

import com.velvoro.filter.soda.ui.base.BaseView

interface FrontView : BaseView {
  fun showSettingsBadge(hasNew: Boolean)
}
