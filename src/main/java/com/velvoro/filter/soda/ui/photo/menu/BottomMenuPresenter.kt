/*
 * Listens to the shared photo controller and turns editing events into states for the save, share
 * and filter icons. attachView registers the presenter in eight listener lists, and detachView
 * removes it from the same eight, so the two lists of calls must stay matched. Picking an image
 * disables the icons and starts progress; a path pair or a saved file ends it. Menu taps write the
 * controller's filterListState and label, or call notifyCancel or notifyDone.
 */
package com.velvoro.filter.soda.ui.photo.menu

import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.EditorEvent
import com.velvoro.filter.soda.model.FilterManager
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.settings.CameraSettings
import com.velvoro.filter.soda.ui.base.BasePresenter
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks

abstract class BottomMenuPresenter<T : BottomMenuView> : BasePresenter<T>(), PhotoEditCallbacks.IntensityListener,
        PhotoEditCallbacks.FilterListListener, PhotoEditCallbacks.FilterSelectListener, PhotoEditCallbacks.ToggleListener,
        PhotoEditCallbacks.PathPairListener, PhotoEditCallbacks.FileSaveListener,
        PhotoEditCallbacks.ImagePickListener, PhotoEditCallbacks.SkyListener {

    override fun attachView(view: T) {
        super.attachView(view)
        with(photoController) {
            skyListeners.add(this@BottomMenuPresenter)
            filterListListeners.add(this@BottomMenuPresenter)
            intensityListeners.add(this@BottomMenuPresenter)
            filterListeners.add(this@BottomMenuPresenter)
            imageListeners.add(this@BottomMenuPresenter)
            fileListeners.add(this@BottomMenuPresenter)
            pathPairListeners.add(this@BottomMenuPresenter)
            toggleListeners.add(this@BottomMenuPresenter)
        }
    }

    override fun detachView() {
        super.detachView()
        with(photoController) {
            skyListeners.remove(this@BottomMenuPresenter)
            filterListListeners.remove(this@BottomMenuPresenter)
            intensityListeners.remove(this@BottomMenuPresenter)
            filterListeners.remove(this@BottomMenuPresenter)
            imageListeners.remove(this@BottomMenuPresenter)
            fileListeners.remove(this@BottomMenuPresenter)
            pathPairListeners.remove(this@BottomMenuPresenter)
            toggleListeners.remove(this@BottomMenuPresenter)
        }
    }

    /**
     * This is read once when the presenter is constructed, before attachView uses it.
     */
    private val photoController = App.getPhotoController()

    /**
     * Places the menu without animation. It marks the filter icon as new when unchecked filters
     * exist.
     */
    fun refreshFilterInfo() {
        view.setMenuOpened(photoController.filterListState.isOpen, false)
        view.setFilterIcon(
            FilterManager.getInstance().hasUncheckedFilters(),
            photoController.filterListState.isOpen
        )
    }

    /**
     * With an empty label, the save state stays as it is. With a label set, any intensity change
     * makes the result savable again.
     */
    override fun onIntensityChanged(intensity: Int) {
        if (photoController.label.isNotEmpty()) {
            view.setSaveReady()
        }
    }

    /**
     * Opening the list always blocks saving, while closing leaves the save state to other events.
     * Here the menu slides with animation.
     */
    override fun onFilterListChanged(result: CameraSettings.FilterListState) {
        if (result.isOpen) {
            view.setSaveProhibited()
        }
        view.setMenuOpened(result.isOpen, true)
        view.setFilterIcon(FilterManager.getInstance().hasUncheckedFilters(), result.isOpen)
    }

    override fun onFilterSelected(position: Int, filter: FilterItem, direction: FilterNavigation.Direction) {
        // A selected filter that is still unchecked blocks saving; any other filter makes saving
        // ready.
        if (FilterManager.getInstance().isFilterUnchecked(filter)) {
            view.setSaveProhibited()
        } else {
            view.setSaveReady()
        }
        view.setFilterIcon(
            FilterManager.getInstance().hasUncheckedFilters(),
            photoController.filterListState.isOpen
        )
    }

    override fun onToggle(toggle: Boolean) {
        view.setFilterVisible(toggle)
    }

    override fun onImagePicked(filePath: String) {
        // Disables all three icons while the picked image loads; onPathPair turns them back on.
        view.setMenuIconsVisible(false)
        view.startSaveLoading()
    }

    /**
     * After a save, the share and filter icons are enabled and the save icon shows success, which
     * isSaveReady reports as not ready.
     */
    override fun onFileSaved(filePath: String) {
        view.stopSaveLoading()
        view.setShareVisible(true)
        view.setFilterVisible(true)
        view.setSaveSuccess()
    }

    override fun onPathPair(filePath: String, secondPath: String?) {
        view.stopSaveLoading()
        view.setMenuIconsVisible(true)
        view.setSaveReady()
    }

    override fun onSkyChanged(type: CameraSettings.SkyState) {
        // Same rule as for intensity: only a non-empty label makes saving ready again.
        if (photoController.label.isNotEmpty()) {
            view.setSaveReady()
        }
    }

    fun saveAndShare() {
        EditorEvent.share(view.viewContext)
        photoController.notifyCancel()
    }

    fun share() {
        photoController.notifyDone()
    }

    fun toggleMenu() {
        // If the list is open and the result can be saved, the dialog asks first. If it is open
        // otherwise, the label is cleared and the list closes. A closed list opens, and any other
        // state is ignored.
        when (photoController.filterListState) {
            CameraSettings.FilterListState.OPEN -> {
                // Ask before closing while the current result can still be saved
                if (view.isSaveReady()) {
                    view.showExitDialog()
                } else {
                    photoController.label = ""
                    photoController.filterListState = CameraSettings.FilterListState.CLOSE
                }
            }
            CameraSettings.FilterListState.CLOSE -> {
                photoController.filterListState = CameraSettings.FilterListState.OPEN
            }
            else -> {
            }
        }
    }
}
