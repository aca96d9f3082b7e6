/*
 * Dims a view to 30% opacity when it is disabled.
 */
package com.velvoro.filter.soda.view

import android.view.View

fun View.setEnabledWithAlpha(enabled: Boolean) {
    this.alpha = if (enabled) 1f else 0.3f
    this.isEnabled = enabled
}
