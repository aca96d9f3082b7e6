/*
 * Adapts a Kotlin function to the pager's support-info listener, forwarding each per-index support
 * array unchanged.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.util.SparseBooleanArray

import com.velvoro.filter.soda.ui.photo.common.pager.PhotoPagerContract

internal class SupportInfoCallback(
    private val callback: (SparseBooleanArray) -> Unit
) : PhotoPagerContract.SupportInfoListener {
    override fun onSupportInfo(supportInfo: SparseBooleanArray) {
        callback(supportInfo)
    }
}
