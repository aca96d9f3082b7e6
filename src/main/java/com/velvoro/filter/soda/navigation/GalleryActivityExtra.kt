/*
 * Wraps a BaseActivity subclass's Class object as an IntentExtra payload.
 */
package com.velvoro.filter.soda.navigation

import com.velvoro.filter.soda.ui.base.BaseActivity

data class GalleryActivityExtra(val callerClass: Class<out BaseActivity>) : IntentExtra
