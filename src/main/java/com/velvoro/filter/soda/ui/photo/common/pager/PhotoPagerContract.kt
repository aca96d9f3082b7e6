/*
 * Declares the pager side of the photo screens: a presenter registers its holder and support-info
 * listeners, hands over the picture list, then asks per page index for a load report, a cache
 * warm-up or the page's view. PhotoPagerAdapter treats every index as a position in the list last
 * given to setContents, and its findViewAt gives null for pages not currently instantiated.
 */
package com.velvoro.filter.soda.ui.photo.common.pager

import android.util.SparseBooleanArray
import android.view.View
import com.velvoro.filter.camera_common.media.album.ImageInfo

/**
 * What the photo presenters ask of the pager that shows the pictures, and what it reports back.
 */
interface PhotoPagerContract {

    interface PhotoHolderListener {
        /**
         * A page became the shown one.
         */
        fun onPhotoHolderPrepared(index: Int, selected: Boolean)
    }

    interface SupportInfoListener {
        /**
         * Per page index, whether its picture could be shown.
         */
        fun onSupportInfo(supportInfo: SparseBooleanArray)
    }

    interface PageLoadListener {
        fun onPageLoaded()
        fun onPageFailed()
    }

    fun setPhotoHolderListener(listener: PhotoHolderListener)

    fun setSupportInfoListener(listener: SupportInfoListener)

    fun setContents(contents: List<ImageInfo>)

    /**
     * Tells the listener once the page's picture is loaded, at once when it already is.
     */
    fun loadPage(index: Int, listener: PageLoadListener)

    fun preloadPage(index: Int)

    fun findViewAt(index: Int): View?
}
