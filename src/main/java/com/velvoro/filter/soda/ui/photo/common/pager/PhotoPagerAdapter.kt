/*
 * Backs a fragment-state ViewPager with one holder fragment per ImageInfo and keeps per-index
 * state for the photo presenters. instantiateItem wires each holder's load and display callbacks
 * back into this adapter and keeps the holder in holders until destroyItem drops it. loadPage and
 * onLoaded meet through loaded and pageLoadListeners, whichever side comes first. Nothing shows
 * until setContents, which clears the flags and the primary index before every page is rebuilt.
 */
package com.velvoro.filter.soda.ui.photo.common.pager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.soda.App

/**
 * One PhotoHolderFragment per picture. The first page shown is the one the viewer opened with, so
 * it alone waits for the shared element transition.
 */
class PhotoPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager),
    PhotoPagerContract {

    private var contents: List<ImageInfo> = emptyList()
    private var holderListener: PhotoPagerContract.PhotoHolderListener? = null
    private var supportListener: PhotoPagerContract.SupportInfoListener? = null
    private val holders = SparseArray<PhotoHolderFragment>()
    private val loaded = SparseBooleanArray()
    private val support = SparseBooleanArray()
    private val pageLoadListeners = SparseArray<PhotoPagerContract.PageLoadListener>()
    /**
     * Only the first holder instantiated over the adapter's life gets the shared element
     * transition, and setContents leaves this flag off.
     */
    private var sharedElementPending = true
    /**
     * -1 matches no page, so after setContents the next setPrimaryItem reports again even on an
     * unchanged index: 3, then -1, then 3 reports twice.
     */
    private var primaryIndex = -1

    override fun getCount(): Int = contents.size

    override fun getItem(position: Int): Fragment =
        PhotoHolderFragment.newInstance(contents[position], position)

    /**
     * Changed contents rebuild every page.
     */
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = super.instantiateItem(container, position) as PhotoHolderFragment
        holder.setSharedElementEnabled(sharedElementPending)
        sharedElementPending = false
        holder.setPosition(position)
        holder.setLoadListener { index, _ -> onLoaded(index) }
        holder.setDisplayListener { index, displayed ->
            support.put(index, displayed)
            supportListener?.onSupportInfo(support)
        }
        holders.put(position, holder)
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        holders.remove(position)
        super.destroyItem(container, position, item)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        // The pager calls setPrimaryItem repeatedly for the same page, so this check reports each
        // change of page only once.
        if (position != primaryIndex) {
            primaryIndex = position
            holderListener?.onPhotoHolderPrepared(position, true)
        }
    }

    private fun onLoaded(index: Int) {
        loaded.put(index, true)
        // The waiting listener is removed before it is told, so it hears once; with none waiting,
        // the loaded flag keeps the result for a later loadPage.
        pageLoadListeners.get(index)?.let {
            pageLoadListeners.remove(index)
            notifyLoad(index, it)
        }
    }

    private fun notifyLoad(index: Int, listener: PhotoPagerContract.PageLoadListener) {
        // A holder already destroyed counts as a failure, like one whose isLoadOk is false.
        if (holders.get(index)?.isLoadOk == true) listener.onPageLoaded() else listener.onPageFailed()
    }

    override fun setPhotoHolderListener(listener: PhotoPagerContract.PhotoHolderListener) {
        holderListener = listener
    }

    override fun setSupportInfoListener(listener: PhotoPagerContract.SupportInfoListener) {
        supportListener = listener
    }

    override fun setContents(contents: List<ImageInfo>) {
        this.contents = contents
        loaded.clear()
        support.clear()
        primaryIndex = -1
        notifyDataSetChanged()
    }

    override fun loadPage(index: Int, listener: PhotoPagerContract.PageLoadListener) {
        // One listener waits per index, so a second call before the load replaces the first.
        if (loaded.get(index)) notifyLoad(index, listener) else pageLoadListeners.put(index, listener)
    }

    /**
     * Warms the picture cache for a neighbouring page.
     */
    override fun preloadPage(index: Int) {
        // Indexes outside the list, such as -1 or getCount(), and pages already loaded are
        // skipped.
        if (index in contents.indices && !loaded.get(index)) {
            Glide.with(App.getAppContext()).load(contents[index].path).asBitmap().preload()
        }
    }

    override fun findViewAt(index: Int): View? = holders.get(index)?.imageView
}
