/*
 * Shows a pager of photos and, on request, lays a live filter preview over it, passing filter,
 * paging and error events between a presenter and the views. The presenter is created and attached
 * in onCreate and detached in onDestroy. It drives this fragment through the PhotoFilterView
 * methods, while page changes and preview callbacks go back to it. A preview is built by
 * createFilterView, added to glsContainer once it reports a size, and brought to the top with
 * paging blocked when it reports it has loaded; hideFilterView releases it and restores the pager.
 * Most entry points return early once isAlive() is false.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.velvoro.filter.camera_common.util.Logger
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.model.filter.FilterLocalizer
import com.velvoro.filter.soda.navigation.ActivityStarter
import com.velvoro.filter.soda.navigation.Destination
import com.velvoro.filter.soda.navigation.PermissionDialog
import com.velvoro.filter.soda.navigation.PhotoShareExtra
import com.velvoro.filter.soda.ui.base.BaseFragment
import com.velvoro.filter.soda.ui.filter.loader.FilterPageType
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation
import com.velvoro.filter.soda.ui.filter.preview.PhotoPreviewView
import com.velvoro.filter.soda.ui.filter.preview.PreviewContract
import com.velvoro.filter.soda.ui.photo.common.PhotoErrors
import com.velvoro.filter.soda.ui.photo.common.pager.PhotoPagerAdapter
import com.velvoro.filter.soda.ui.photo.common.pager.PhotoViewPager
import com.velvoro.filter.soda.util.ViewAnimations
import kotlinx.android.synthetic.main.photo_menu_center.*
import java.util.Locale

abstract class PhotoFilterFragment<T : PhotoFilterView> : BaseFragment(), ViewPager.OnPageChangeListener, PreviewContract.PreviewListener, PhotoFilterView {
    override fun getLayoutId(): Int = R.layout.photo_menu_center

    /**
     * Null while no preview exists; set by createFilterView and cleared by hideFilterView. Its tag
     * is false from creation until onLoaded sets it true, and resumeFilterView reads that flag.
     */
    private var filterView: PreviewContract.PreviewBase? = null
    private var animation: Animation? = null
    protected lateinit var presenter: PhotoPagePresenter<T>
    protected lateinit var adapter: PhotoPagerAdapter

    enum class ArgumentKey {
        FOLDER_BUCKET_ID,
        POSITION,
        IMAGE_PATH,
        CONTENT
    }

    /**
     * Positive-button handler for the share-edit dialog: it marks the photo controller as
     * confirmed before resuming it, so resume runs with the flag already set.
     */
    object ConfirmClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            App.getPhotoController().isConfirmed = true
            App.getPhotoController().resume()
        }
    }

    protected abstract fun setupViews()
    protected abstract fun createPresenter(): PhotoPagePresenter<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // Unchecked cast, so a subclass must itself implement T or the presenter will get a view
        // of the wrong type.
        presenter.attachView(this as T)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PhotoPagerAdapter(childFragmentManager)
        photoViewPager.let {
            it.adapter = adapter
            it.addOnPageChangeListener(this)
            // Posted rather than run now, so the start-position check in PagePositionRunnable
            // happens after the pager has been laid out with its adapter.
            it.post(PagePositionRunnable(it, this))
        }
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        filterView?.requestRender()
    }

    override fun onPause() {
        super.onPause()
        activity.startPostponedEnterTransition()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Each layout pass lets the presenter build the preview if the filter look is open;
        // createFilterView ignores the call while a preview already exists.
        presenter.createFilterViewIfOpen()
    }

    override fun animateRotation(rotation: Float, duration: Int, autoRotate: Boolean) {
        super.animateRotation(rotation, duration, autoRotate)
        filterNameContainer.run {
            animate().rotation(rotation).setDuration(duration.toLong()).start()
        }
    }

    override fun showError(error: Throwable) {
        // Only the three photo error types show a toast, and any other error is only logged; every
        // error, shown or not, is logged.
        when (error) {
            is PhotoErrors.PhotoStateException -> showToast(error.message)
            is PhotoErrors.PhotoSaveException -> showToast(getString(R.string.preparing_android_oreo))
            is PhotoErrors.PhotoDecodeException -> showToast(getString(R.string.error_photo_share))
        }
        Logger.error(javaClass.simpleName, "showErrorMessage: ", error)
    }

    override fun createFilterView(imagePath: String) {
        // The null check keeps a second preview from being created on repeated layout passes. The
        // preview's size is read from glsContainer at this moment.
        if (isAlive() && filterView == null) {
            filterView = PhotoPreviewView(
                    context,
                    FilterPageType.PHOTO,
                    imagePath,
                    Size(
                            glsContainer.width,
                            glsContainer.height),
                    0,
                    this
            ).apply {
                // False marks the preview as not yet loaded; onLoaded flips it to true.
                tag = false
            }
            // Paging is blocked as soon as the preview exists, before it is shown on top.
            disablePagerTouch()
        }
    }

    override fun showEmpty() {
        if (isAlive().not()) return
        hideFilterView()
        photoViewPager.visibility = View.INVISIBLE
    }

    override fun hideFilterView() {
        if (isAlive().not()) return
        glsContainer.animateToFit(null)
        showPhotoPager()
        // Release and removal happen only when a preview exists, but the pager is restored either
        // way.
        filterView?.let {
            it.release()
            filterView = null
            glsContainer.removeAllViews()
        }
    }

    /**
     * Called from onSizeChanged. An add failure goes to onError, which makes the presenter close
     * the filter look instead of letting the exception escape.
     */
    fun attachFilterView() {
        if (isAlive().not()) return
        filterView?.let { preview ->
            try {
                glsContainer.addView(preview)
            } catch (e: NullPointerException) {
                onError(e.message ?: "")
                Logger.debug(javaClass.simpleName, "When clicked back button with filter button, glsContainer is null.")
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                onError(e.message ?: "")
                Logger.debug(javaClass.simpleName, "When clicked back button with filter button, Error Msg = The specified child already has a parent.You must call removeView() on the child's parent first.")
            }
        }
    }

    override fun applyFilter(filter: FilterItem) {
        if (isAlive().not()) return
        filterView?.setFilter(filter)
    }

    override fun refreshFilterView() {
        if (isAlive().not()) return
        filterView?.requestRender()
    }

    override fun getImagePath(): String {
        // Returns an empty string when the fragment is gone or no preview exists.
        return if (isAlive()) filterView?.workingImagePath ?: "" else ""
    }

    fun invalidateFilterView() {
        if (isAlive().not()) return
        filterView?.enableFilter()
    }

    fun resumeFilterView() {
        if (isAlive().not()) return
        filterView?.run {
            // Disables only a preview that is in a window and whose tag is not false, that is, one
            // that onLoaded has marked as loaded.
            if (isAttachedToWindow && tag != false) disableFilter()
        }
    }

    override fun setCurrentPage(position: Int) {
        if (isAlive().not()) return
        photoViewPager.setCurrentItem(position, false)
    }

    override fun openPhoto(uri: Uri) {
        if (isAlive().not()) return
        ActivityStarter.start(this, Destination.ShareDestination, PhotoShareExtra(uri))
    }

    override fun showFilterName(filter: FilterItem) {
        if (isAlive().not()) return
        when (filter.type) {
            // A null type is treated like Original and Tint: the cloud icon is hidden.
            FilterItem.Type.Original, FilterItem.Type.Tint, null ->
                filterCloud.visibility = View.INVISIBLE
            FilterItem.Type.Sky ->
                filterCloud.visibility = View.VISIBLE
        }
        filterNameE.text = filter.getName()
        // Two labels are filled: the item's own name and its localized name for the device's
        // default locale.
        filterNameK.text = FilterLocalizer.localize(filter, Locale.getDefault())
    }


    override fun animateFilterChange(direction: FilterNavigation.Direction) {
        if (isAlive().not()) return
        // Direction picks the slide direction, NEXT from right to left and PREVIOUS from left to
        // right. The container's visibility during the slide is left to the listener from
        // ViewAnimations.
        animation = when(direction) {
            FilterNavigation.Direction.NEXT_FILTER -> AnimationUtils.loadAnimation(context, R.anim.translate_right_to_left)
            FilterNavigation.Direction.PREVIOUS_FILTER -> AnimationUtils.loadAnimation(context, R.anim.translate_left_to_right)
        }.apply {
            setAnimationListener(ViewAnimations.visibilityListener(filterNameContainer))
            filterNameContainer.startAnimation(this)
        }
    }

    override fun showShareEditDialog() {
        PermissionDialog.SHARE_EDIT_PHOTO.setPositiveListener(ConfirmClickListener).show(viewContext)
    }

    override fun onSizeChanged(size: Size) {
        attachFilterView()
    }

    /**
     * Has no effect if the preview was already released; otherwise it marks the preview as loaded
     * and raises it above the pager.
     */
    override fun onLoaded() {
        if (isAlive().not()) return
        filterView?.let {
            it.tag = true
            showFilterLayer()
        }
    }

    override fun onError(msg: String) {
        presenter.closeFilterLook()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // An offset of exactly 0 means the pager is resting on a page, so adjacent pages are
        // preloaded once per stop instead of on every scroll frame.
        if (positionOffset == 0f) {
            presenter.preloadAdjacent(position)
        }
    }

    override fun onPageSelected(position: Int) {
        presenter.notifySizeChanged(position, adapter.count)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    private fun disablePagerTouch() {
        photoViewPager.let {
            it.setPaging(false)
            it.setBlockTouchDownFlow(true)
        }
    }

    private fun showPhotoPager() {
        if (isAlive().not()) return
        photoViewPager.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
            it.setPaging(true)
            it.setBlockTouchDownFlow(false)
        }
        // The preview container is hidden by alpha while the pager is in front; showFilterLayer
        // sets it back to 1.
        glsContainer.alpha = 0f
    }

    private fun showFilterLayer() {
        if (isAlive().not()) return
        glsContainer.let {
            it.alpha = 1f
            it.bringToFront()
        }
        filterNameContainer.bringToFront()
        photoViewPager.visibility = View.INVISIBLE
        // The pager is hidden as well as blocked, so touches reach only the preview.
        disablePagerTouch()
    }

    /**
     * Returns whether the preview container handled the touch, and false when the container view
     * is not available.
     */
    fun handleTouchEvent(event: MotionEvent) =
            glsContainer?.handleTouch(event) ?: false

    /**
     * Counts as zoomed when the container is not at its edge; false when the container is not
     * available.
     */
    fun isFilterZoomed() =
            glsContainer?.isAtEdge()?.not() ?: false

    class PagePositionRunnable(private val pager: PhotoViewPager, private val fragment: PhotoFilterFragment<*>) : Runnable {
        override fun run() {
            if (fragment.isAlive() && pager.adapter.count != 0) {
                // Runs only when the fragment was opened with POSITION 0. A missing argument reads
                // as -1, and that or a value such as 3 triggers nothing, as does an empty adapter.
                if (fragment.arguments.getInt(PhotoFilterFragment.ArgumentKey.POSITION.name, -1) == 0) {
                    fragment.presenter.notifySizeChanged(fragment.presenter.currentIndex, pager.adapter.count)
                }
            }
        }
    }
}
