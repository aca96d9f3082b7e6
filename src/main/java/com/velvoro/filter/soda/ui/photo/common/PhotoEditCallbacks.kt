/*
 * Holds the shared state of the photo edit screen and passes events to registered listeners. Each
 * notify method, and each setter of skyState and filterListState, walks its listener list in
 * registration order and calls every listener synchronously on the caller's thread. The save
 * lifecycle methods route to these lists: onSaveStarted reaches the image listeners,
 * onSaveFinished the file listeners and onSaveFailed the path-pair listeners. In the share flow,
 * resume consumes isConfirmed, marks an action as pending and notifies the done listeners;
 * runPendingAction later reaches the cancel listeners.
 */
package com.velvoro.filter.soda.ui.photo.common

import com.velvoro.filter.soda.settings.CameraSettings.SkyState
import com.velvoro.filter.soda.settings.CameraSettings.FilterListState
import com.velvoro.filter.soda.settings.EditorSettings
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation.Direction

class PhotoEditCallbacks {

    var resetListener: ResetListener? = null
    /**
     * These lists are plain ArrayLists iterated with forEach, so adding or removing a listener
     * from inside a callback of the same list throws ConcurrentModificationException.
     */
    val sizeListeners: MutableList<SizeListener> = ArrayList()
    val doneListeners: MutableList<DoneListener> = ArrayList()
    val cancelListeners: MutableList<CancelListener> = ArrayList()
    val skyListeners: MutableList<SkyListener> = ArrayList()
    val filterListListeners: MutableList<FilterListListener> = ArrayList()
    val intensityListeners: MutableList<IntensityListener> = ArrayList()
    val filterListeners: MutableList<FilterSelectListener> = ArrayList()
    val imageListeners: MutableList<ImagePickListener> = ArrayList()
    val fileListeners: MutableList<FileSaveListener> = ArrayList()
    val pathPairListeners: MutableList<PathPairListener> = ArrayList()
    val toggleListeners: MutableList<ToggleListener> = ArrayList()
    /**
     * Both setFilePath and setSavedFilePath write this field, so it holds whichever path was set
     * last.
     */
    var label: String = ""
    /**
     * The initial value is assigned without running the setter, so sky listeners hear only later
     * assignments. They hear every assignment, even when the new state equals the old one.
     */
    var skyState = SkyState.newON()
        set(value) {
            field = value
            skyListeners.forEach { it.onSkyChanged(value) }
        }
    /**
     * The value is read from EditorSettings once, when this object is built; later changes there
     * are not picked up unless this property is assigned again.
     */
    var filterListState: FilterListState = EditorSettings.filterListState
        set(value) {
            field = value
            filterListListeners.forEach { it.onFilterListChanged(value) }
        }
    /**
     * A share waits for the save that is running: the viewer and the shared-image screen read it
     * as changed and as the pending action.
     */
    var changed: Boolean = false
    /**
     * This flag backs isBusy and is written only through setSaving.
     */
    var locked: Boolean = false
    /**
     * Set when the user confirms that the edit is saved before it is shared.
     */
    var isConfirmed: Boolean = false

    /**
     * A save is running.
     */
    fun isBusy(): Boolean = locked

    fun setFilePath(filePath: String) {
        label = filePath
    }

    fun setSavedFilePath(filePath: String) {
        label = filePath
    }

    fun setSaving(saving: Boolean) {
        locked = saving
    }

    fun setPendingAction(pending: Boolean) {
        changed = pending
    }

    fun hasPendingAction(): Boolean = changed

    /**
     * The share that waited for the save: the saved file is opened for sharing.
     */
    fun runPendingAction() {
        // Only the cancel listeners are called; changed is not cleared here, so hasPendingAction
        // stays true until setPendingAction(false).
        notifyCancel()
    }

    /**
     * After the confirmation, the edit is saved and then shared.
     */
    fun resume() {
        // The flag is cleared before notifying, so a second call without a new confirmation does
        // nothing. changed is set first, so done listeners already see hasPendingAction() as true.
        if (!isConfirmed) return
        isConfirmed = false
        changed = true
        notifyDone()
    }

    fun onSaveStarted(srcPath: String) {
        notifyImagePicked(srcPath)
    }

    fun onSaveFinished(resultPath: String) {
        notifyFileSaved(resultPath)
    }

    fun onSaveFailed(srcPath: String, cause: String?) {
        // The failure cause travels in the toPath slot, so path-pair listeners receive null there
        // when no cause is given.
        notifyPathPair(srcPath, cause)
    }


    fun notifySizeChanged(width: Int, height: Int) {
        sizeListeners.forEach { it.onSizeChanged(width, height) }
    }

    fun notifyDone() {
        doneListeners.forEach { it.onDone() }
    }

    fun notifyCancel() {
        cancelListeners.forEach { it.onCancel() }
    }

    fun notifyIntensity(value: Int) {
        intensityListeners.forEach { it.onIntensityChanged(value) }
    }


    fun notifyFilterSelected(index: Int, filter: FilterItem, direction: Direction) {
        filterListeners.forEach { it.onFilterSelected(index, filter, direction) }
    }

    fun notifyImagePicked(filePath: String) {
        imageListeners.forEach { it.onImagePicked(filePath) }
    }

    fun notifyFileSaved(filePath: String) {
        fileListeners.forEach { it.onFileSaved(filePath) }
    }

    fun notifyPathPair(fromPath: String, toPath: String?) {
        pathPairListeners.forEach { it.onPathPair(fromPath, toPath) }
    }

    fun notifyToggle(state: Boolean) {
        toggleListeners.forEach { it.onToggle(state) }
    }


    interface ResetListener {
        fun onReset()
    }

    interface SizeListener {
        fun onSizeChanged(width: Int, height: Int)
    }

    interface DoneListener {
        fun onDone()
    }

    interface CancelListener {
        fun onCancel()
    }

    interface IntensityListener {
        fun onIntensityChanged(value: Int)
    }

    interface SkyListener {
        fun onSkyChanged(skyState: SkyState)
    }

    interface FilterListListener {
        fun onFilterListChanged(state: FilterListState)
    }

    interface FilterSelectListener {
        fun onFilterSelected(index: Int, item: FilterItem, direction: Direction)
    }

    interface ImagePickListener {
        fun onImagePicked(filePath: String)
    }

    interface FileSaveListener {
        fun onFileSaved(filePath: String)
    }

    interface PathPairListener {
        fun onPathPair(fromPath: String, toPath: String?)
    }

    interface ToggleListener {
        fun onToggle(state: Boolean)
    }
}
