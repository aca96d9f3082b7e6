/*
 * Adapts a Kotlin function to the pager's photo-holder listener, passing each prepared index and
 * selected flag straight through.
 */
package com.velvoro.filter.soda.ui.photo.menu

import com.velvoro.filter.soda.ui.photo.common.pager.PhotoPagerContract

internal class PhotoHolderCallback(
    private val callback: (Int, Boolean) -> Unit
) : PhotoPagerContract.PhotoHolderListener {
    override fun onPhotoHolderPrepared(index: Int, selected: Boolean) {
        callback(index, selected)
    }
}
