/*
 * Base presenter for a photo pager: bind loads the contents, hooks the pager's holder and
 * support-info callbacks and shows the start page. It must run before most handlers, which read
 * contents, adapterContract and saveProcess. attachView registers it with the photo controller's
 * listener lists and the album manager, and detachView removes it. Controller events then steer
 * the filter view: an open list loads the current page and builds the view on it, while sky,
 * intensity and filter selections refresh or re-apply it. Done saves the current photo and Cancel
 * opens it or the labeled path. currentIndex changes only in bind and onSizeChanged.
 */
package com.velvoro.filter.soda.ui.photo.menu

import android.util.SparseBooleanArray

import com.velvoro.filter.camera_common.media.album.AlbumManager
import com.velvoro.filter.camera_common.media.album.ImageInfo
import com.velvoro.filter.camera_common.media.album.ContentInfo
import com.velvoro.filter.camera_common.listener.FlagListener
import com.velvoro.filter.camera_common.util.FileHelper
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.bitmap.PhotoSaver
import com.velvoro.filter.soda.data.repository.FilterManager
import com.velvoro.filter.soda.settings.CameraSettings.SkyState
import com.velvoro.filter.soda.settings.CameraSettings.FilterListState
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.provider.PicnicFileProvider
import com.velvoro.filter.soda.ui.base.BasePresenter
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation.Direction
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.CancelListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.DoneListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.FileSaveListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.FilterListListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.FilterSelectListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.SkyListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.ImagePickListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.IntensityListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.PathPairListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.SizeListener
import com.velvoro.filter.soda.ui.photo.common.PhotoErrors.PhotoSaveException
import com.velvoro.filter.soda.ui.photo.common.PhotoErrors.PhotoStateException
import com.velvoro.filter.soda.ui.photo.common.PhotoEventTracker
import com.velvoro.filter.soda.ui.photo.common.pager.PhotoPagerContract

abstract class PhotoPagePresenter<T : PhotoFilterView> : BasePresenter<T>(),
    FlagListener,
    IntensityListener,
    FilterListListener,
    FilterSelectListener,
    SizeListener,
    PathPairListener,
    FileSaveListener,
    ImagePickListener,
    DoneListener,
    CancelListener,
    SkyListener {

    protected lateinit var adapterContract: PhotoPagerContract

    protected val photoController = App.getPhotoController()
    private lateinit var saveProcess: PhotoEventTracker

    /**
     * Per-index support flags from the pager; an index missing from the array counts as supported.
     * Reset to an empty array on each attach.
     */
    private var supportInfo: SparseBooleanArray? = null
    protected lateinit var contents: List<ImageInfo>
    var currentIndex: Int = 0
        private set
    /**
     * Falls back to an EMPTY-tagged template when currentIndex is past the end, e.g. index 3 with
     * three contents, so an index past the end does not throw.
     */
    protected val currentContent
        get() = when {
            contents.size <= currentIndex -> ImageInfo.template(ContentInfo.ContentTag.EMPTY)
            else -> contents[currentIndex]
        }

    override fun attachView(view: T) {
        super<BasePresenter>.attachView(view)
        photoController.apply {
            sizeListeners.add(this@PhotoPagePresenter)
            doneListeners.add(this@PhotoPagePresenter)
            skyListeners.add(this@PhotoPagePresenter)
            filterListListeners.add(this@PhotoPagePresenter)
            cancelListeners.add(this@PhotoPagePresenter)
            intensityListeners.add(this@PhotoPagePresenter)
            filterListeners.add(this@PhotoPagePresenter)
            imageListeners.add(this@PhotoPagePresenter)
            fileListeners.add(this@PhotoPagePresenter)
            pathPairListeners.add(this@PhotoPagePresenter)
        }
        AlbumManager.getInstance().addListener(this)
        supportInfo = SparseBooleanArray()
    }

    override fun detachView() {
        super<BasePresenter>.detachView()
        photoController.apply {
            sizeListeners.remove(this@PhotoPagePresenter)
            doneListeners.remove(this@PhotoPagePresenter)
            skyListeners.remove(this@PhotoPagePresenter)
            filterListListeners.remove(this@PhotoPagePresenter)
            cancelListeners.remove(this@PhotoPagePresenter)
            intensityListeners.remove(this@PhotoPagePresenter)
            filterListeners.remove(this@PhotoPagePresenter)
            imageListeners.remove(this@PhotoPagePresenter)
            imageListeners.remove(this@PhotoPagePresenter)
            fileListeners.remove(this@PhotoPagePresenter)
            pathPairListeners.remove(this@PhotoPagePresenter)
        }
        AlbumManager.getInstance().removeListener(this)
    }

    protected abstract fun createContents(): List<ImageInfo>

    fun bind(adapterContract: PhotoPagerContract, index: Int) {
        // Read before the contents are built; the selected filter's name is shown only when there
        // is content.
        val filter = FilterManager.getPhotoInstance().selectedFilter.second
        contents = createContents()
        saveProcess = PhotoEventTracker.create()
        currentIndex = index
        this.adapterContract = adapterContract
        this.adapterContract.apply {
            setPhotoHolderListener(PhotoHolderCallback(::photoHolderPrepared))
            setSupportInfoListener(SupportInfoCallback(::supportInfoArrived))
            when {
                contents.isEmpty() -> view.showEmpty()
                else -> {
                    setContents(contents)
                    view.showFilterName(filter)
                    view.setCurrentPage(index)
                }
            }
        }
    }

    fun createFilterViewIfOpen() {
        if (photoController.filterListState.isOpen) {
            view.createFilterView(currentContent.path)
        }
    }

    private fun supportInfoArrived(supportInfo: SparseBooleanArray) {
        this.supportInfo = supportInfo
        applySupportInfo()
    }

    private fun applySupportInfo() {
        // A missing array and a missing index both give true: with {2: false}, index 2 toggles
        // false and index 1 toggles true.
        val info = supportInfo?.get(currentIndex, true) ?: true
        photoController.notifyToggle(info)
    }

    protected abstract fun photoHolderPrepared(index: Int, selected: Boolean)

    override fun onFlagChanged(selected: Boolean) {
        // Only a cleared flag triggers a reload; a set flag is ignored.
        if (selected) return
        contents = createContents()
        when {
            contents.isEmpty() -> view.showEmpty()
            else -> {
                adapterContract.setContents(contents)
                // Reports the current index against the new size; the index is not clamped here.
                notifySizeChanged(currentIndex, contents.size)
            }
        }
        // When the filter view shows a path other than the current content, the list state is
        // cycled CLOSE then OPEN so listeners rebuild the filter view for the current photo. If
        // currentIndex is past the new size, isCurrentPath is false, so this branch is taken as
        // well.
        if (!isCurrentPath(view.getImagePath()) && photoController.filterListState.isOpen) {
            view.refreshFilterView()
            photoController.filterListState = FilterListState.CLOSE
            photoController.filterListState = FilterListState.OPEN
        }
    }

    override fun onReset() {
        // do nothing
    }

    /**
     * False whenever currentIndex is out of range, so the EMPTY template's path never counts as
     * current.
     */
    private fun isCurrentPath(path: String?) =
        contents.size > currentIndex && currentContent.path == path

    override fun onSizeChanged(index: Int, size: Int) {
        // The notified index becomes the current page, and support info is applied again for it.
        currentIndex = index
        view.setCurrentPage(index)
        applySupportInfo()
    }

    override fun onDone() {
        val info = currentContent
        // With no content there is nothing to save, so an error is shown and the filter view is
        // closed. Otherwise the photo is written to a new picture file, tracked by the saveProcess
        // created in bind.
        when {
            info.tag == ContentInfo.ContentTag.EMPTY -> {
                view.showError(PhotoStateException("current content is invalid"))
                view.hideFilterView()
            }

            else -> {
                val file = FileHelper.createPictureFile()
                PhotoSaver.getInstance().savePhoto(info.path, file, saveProcess)
            }
        }
    }

    override fun onSkyChanged(event: SkyState) {
        FilterManager.getPhotoInstance().setSkyDetection(event.isShown)
        view.refreshFilterView()
    }

    override fun onFilterListChanged(state: FilterListState) {
        when {
            // The lock covers only issuing the load. The filter view is built later in
            // onPageLoaded from currentContent as it stands then, and a failed load leaves it
            // unbuilt.
            state.isOpen -> synchronized(this) {
                adapterContract.loadPage(currentIndex, object : PhotoPagerContract.PageLoadListener {
                    override fun onPageLoaded() {
                        view.createFilterView(currentContent.path)
                    }

                    override fun onPageFailed() {
                        // do nothing
                    }
                })
            }
            else -> view.hideFilterView()
        }
    }

    /**
     * Preloads only neighbours inside the list: with three contents, index 0 preloads 1, index 2
     * preloads 1, and index 1 preloads 0 and 2.
     */
    fun preloadAdjacent(index: Int) {
        val prevIndex = index - 1
        val nextIndex = index + 1
        when {
            prevIndex > -1 -> adapterContract.preloadPage(prevIndex)
        }
        when {
            nextIndex < contents.size -> adapterContract.preloadPage(nextIndex)
        }
    }

    fun notifySizeChanged(index: Int, size: Int) {
        photoController.notifySizeChanged(index, size)
    }

    fun closeFilterLook() {
        photoController.filterListState = FilterListState.CLOSE
    }

    override fun onCancel() {
        val filterItem = FilterManager.getPhotoInstance().selectedFilter.second
        // An active filter opens the current photo; otherwise the controller label is used. An
        // empty label shows the share-edit dialog and ends the call without opening anything.
        val path = when {
            filterItem.type?.isActive == true -> currentContent.path
            photoController.label.isEmpty() -> {
                view.showShareEditDialog()
                return
            }
            else -> photoController.label
        }
        // Any exception from building the URI or opening it is reported as a save error rather
        // than thrown.
        try {
            val uri = PicnicFileProvider.getFileUri(view.viewContext, path)
            view.openPhoto(uri)
        } catch (e: Exception) {
            view.showError(PhotoSaveException("Probably cause from oreo"))
        }
    }

    override fun onIntensityChanged(intensity: Int) {
        view.refreshFilterView()
    }

    override fun onFilterSelected(selectedIndex: Int, filterItem: FilterItem, direction: Direction) {
        view.showFilterName(filterItem)
        view.animateFilterChange(direction)
        view.applyFilter(filterItem)
    }

    override fun onImagePicked(path: String) {
        // Stays set until onPathPair clears it.
        photoController.locked = true
    }

    override fun onPathPair(origin: String, saved: String?) {
        // Passes saved to showError, then clears changed and releases the lock set in
        // onImagePicked.
        view.showError(PhotoStateException(saved))
        photoController.changed = false
        photoController.locked = false
    }
}
