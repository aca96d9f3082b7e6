/*
 * Shared presenter for the photo menu bar: it turns photo controller events into icon and
 * index-label updates on its view. attachView registers it with five controller listener lists and
 * detachView removes it from the same five, so events reach the view only between those calls.
 * Picking an image disables the icons until a file save or a path pair arrives. An open filter
 * list hides the index label and a closed one shows it. The sky button writes the sky state's name
 * into the controller's label.
 */
package com.velvoro.filter.soda.ui.photo.menu

import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.EditorEvent
import com.velvoro.filter.soda.settings.CameraSettings.SkyState
import com.velvoro.filter.soda.settings.CameraSettings.FilterListState
import com.velvoro.filter.soda.ui.base.BasePresenter
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.FileSaveListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.FilterListListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.SkyListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.ImagePickListener
import com.velvoro.filter.soda.ui.photo.common.PhotoEditCallbacks.PathPairListener

abstract class PhotoMenuPresenter<T : PhotoMenuView> : BasePresenter<T>(),
    FilterListListener,
    PathPairListener,
    FileSaveListener,
    ImagePickListener,
    SkyListener {

    protected val photoController = App.getPhotoController()

    override fun attachView(view: T) {
        super<BasePresenter>.attachView(view)
        photoController.apply {
            skyListeners.add(this@PhotoMenuPresenter)
            filterListListeners.add(this@PhotoMenuPresenter)
            imageListeners.add(this@PhotoMenuPresenter)
            fileListeners.add(this@PhotoMenuPresenter)
            pathPairListeners.add(this@PhotoMenuPresenter)
        }
    }

    override fun detachView() {
        super<BasePresenter>.detachView()
        photoController.apply {
            skyListeners.remove(this@PhotoMenuPresenter)
            filterListListeners.remove(this@PhotoMenuPresenter)
            imageListeners.remove(this@PhotoMenuPresenter)
            fileListeners.remove(this@PhotoMenuPresenter)
            pathPairListeners.remove(this@PhotoMenuPresenter)
        }
    }

    fun openMenu() {
        // Updates only this presenter's view. photoController.filterListState is not set, so other
        // listeners are not told.
        onFilterListChanged(FilterListState.OPEN)
    }

    /**
     * A path pair re-enables the icons just as a save would; saved is ignored.
     */
    override fun onPathPair(origin: String, saved: String?) {
        onFileSaved(origin)
    }

    override fun onSkyChanged(skyState: SkyState) {
        // The cloud image follows whether the sky is shown, while the icon's enabled state follows
        // whether sky is visible at all.
        view.setCloudState(skyState.isShown)
        view.setSkyIconVisible(skyState.isSkyVisible)
    }

    override fun onFilterListChanged(filterListState: FilterListState) {
        when {
            filterListState.isOpen -> view.hideIndexIndicator()
            else -> view.showIndexIndicator()
        }
    }

    override fun onImagePicked(path: String) {
        view.setIconsVisible(false)
    }

    override fun onFileSaved(savedPath: String) {
        view.setIconsVisible(true)
    }

    fun applyCurrentSelection() {
        // PhotoPagePresenter.onCancel reads the label set here as the path to open when no active
        // filter is selected.
        photoController.label = photoController.skyState.name
        EditorEvent.skyButton(App.getAppContext())
    }
}
