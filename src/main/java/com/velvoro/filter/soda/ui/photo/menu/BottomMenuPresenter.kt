package com.velvoro.filter.soda.ui.photo.menu

import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.EditorEvent
import com.velvoro.filter.soda.model.FilterInfo
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.settings.CameraSettings
import com.velvoro.filter.soda.ui.base.BasePresenter
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks

/**
 * Keeps the save, share and filter icons in step with photo edit events, registering on the shared
 * photo function's listener lists while a view is attached.
 */
abstract class BottomMenuPresenter<T : BottomMenuView> : BasePresenter<T>(), PhotoEditCallbacks.IntensityListener,
        PhotoEditCallbacks.FilterLookListener, PhotoEditCallbacks.FilterSelectListener, PhotoEditCallbacks.ToggleListener,
        PhotoEditCallbacks.PathPairListener, PhotoEditCallbacks.FileSaveListener,
        PhotoEditCallbacks.ImagePickListener, PhotoEditCallbacks.FilterTypeListener {

    override fun attachView(mvpView: T) {
        super.attachView(mvpView)
        with(photoFunction) {
            paramListeners.add(this@BottomMenuPresenter)
            lookListeners.add(this@BottomMenuPresenter)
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
        // Must remove from the same eight lists as attachView, or the presenter keeps receiving
        // callbacks after its view is gone.
        with(photoFunction) {
            paramListeners.remove(this@BottomMenuPresenter)
            lookListeners.remove(this@BottomMenuPresenter)
            intensityListeners.remove(this@BottomMenuPresenter)
            filterListeners.remove(this@BottomMenuPresenter)
            imageListeners.remove(this@BottomMenuPresenter)
            fileListeners.remove(this@BottomMenuPresenter)
            pathPairListeners.remove(this@BottomMenuPresenter)
            toggleListeners.remove(this@BottomMenuPresenter)
        }
    }

    private val photoFunction = App.getPhotoFunction()

    fun refreshFilterInfo() {
        mvpView.setMenuOpened(photoFunction.filterLook.isOpened(), false)
        mvpView.setFilterIcon(
            FilterInfo.getInstance().hasUncheckedFilters(),
            photoFunction.filterLook.isOpened()
        )
    }

    override fun onIntensityChanged(intensity: Int) {
        // Save becomes ready only once a label is set; with an empty label the save state is left
        // as it was.
        if (photoFunction.getLabel().isNotEmpty()) {
            mvpView.setSaveReady()
        }
    }

    override fun onFilterLookChanged(result: CameraSettings.FilterListState) {
        // A changed look blocks saving, but the menu position and icon update either way.
        if (result.isChanged()) {
            mvpView.setSaveProhibited()
        }
        mvpView.setMenuOpened(result.isOpened(), true)
        mvpView.setFilterIcon(FilterInfo.getInstance().hasUncheckedFilters(), result.isOpened())
    }

    override fun onFilterSelected(position: Int, filter: FilterItem, direction: FilterNavigation.Direction) {
        // Filters still marked new cannot be saved.
        if (filter.state.isNew) {
            mvpView.setSaveProhibited()
        } else {
            mvpView.setSaveReady()
        }
        mvpView.setFilterIcon(
            FilterInfo.getInstance().hasUncheckedFilters(),
            photoFunction.getFilterLook().isOpened()
        )
    }

    override fun onToggle(toggle: Boolean) {
        mvpView.setFilterVisible(toggle)
    }

    override fun onImagePicked(filePath: String) {
        // Icons stay locked with progress running until onPathPair re-enables them.
        mvpView.setMenuIconsVisible(false)
        mvpView.startSaveLoading()
    }

    /**
     * After a file is saved, share and filter become available and the save icon shows success.
     */
    override fun onFileSaved(filePath: String) {
        mvpView.stopSaveLoading()
        mvpView.setShareVisible(true)
        mvpView.setFilterVisible(true)
        mvpView.setSaveSuccess()
    }

    override fun onPathPair(filePath: String, secondPath: String?) {
        mvpView.stopSaveLoading()
        mvpView.setMenuIconsVisible(true)
        mvpView.setSaveReady()
    }

    override fun onFilterTypeChanged(type: CameraSettings.FilterChangeEvent) {
        if (photoFunction.getLabel().isNotEmpty()) {
            mvpView.setSaveReady()
        }
    }

    fun saveAndShare() {
        EditorEvent.track(mvpView.viewContext)
        photoFunction.notifyCancel()
    }

    fun share() {
        photoFunction.notifyDone()
    }

    /**
     * Open with a savable result asks first, open otherwise closes at once, closed opens; any
     * other state is ignored.
     */
    fun toggleMenu() {
        when (photoFunction.getFilterLook()) {
            CameraSettings.FilterListState.OPEN -> {
                // Ask before closing while the current result can still be saved
                if (mvpView.isSaveReady()) {
                    mvpView.showExitDialog()
                } else {
                    // Clearing the label keeps later intensity and filter type changes from
                    // marking save ready until a new label is set.
                    photoFunction.setLabel("")
                    photoFunction.setFilterLook(CameraSettings.FilterListState.CLOSE)
                }
            }
            CameraSettings.FilterListState.CLOSE -> {
                photoFunction.setFilterLook(CameraSettings.FilterListState.OPEN)
            }
            else -> {
            }
        }
    }
}
