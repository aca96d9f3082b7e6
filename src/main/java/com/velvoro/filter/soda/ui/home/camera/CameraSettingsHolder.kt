/*
 * Keeps the camera screen's settings and passes each change to typed listener lists. Every
 * EditorSettings-backed property reads its starting value once, at construction. Assigning one
 * through its custom setter stores it and then calls that type's listeners in registration order;
 * only filterListState and aspectRatio are also written back to EditorSettings. Events with no
 * stored state, such as ready, capture, filter change, reset, tap and cancel, go straight to their
 * lists through the notify methods. onPhotoSaved reports whatever path was stored last, so
 * onPhotoFiltering or onPhotoEncoding is expected to come before it.
 */
package com.velvoro.filter.soda.ui.home.camera

import com.velvoro.filter.camera_common.camera1.CameraState
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.settings.CameraSettings.AspectRatio
import com.velvoro.filter.soda.settings.CameraSettings.CameraFacing
import com.velvoro.filter.soda.settings.CameraSettings.SkyState
import com.velvoro.filter.soda.settings.CameraSettings.FilterListState
import com.velvoro.filter.soda.settings.CameraSettings.FlashMode
import com.velvoro.filter.soda.settings.CameraSettings.PanelMode
import com.velvoro.filter.soda.settings.CameraSettings.TimerMode
import com.velvoro.filter.soda.settings.CameraSettings.TimerDelay
import com.velvoro.filter.soda.settings.EditorSettings
import com.velvoro.filter.soda.ui.filter.menu.navigation.FilterNavigation

class CameraSettingsHolder {

    interface ReadyListener {
        fun onReadyChanged(ready: Boolean)
    }

    interface SkyListener {
        fun onSkyChanged(mode: SkyState)
    }

    interface FlashListener {
        fun onFlashChanged(mode: FlashMode)
    }

    interface PanelListener {
        fun onPanelChanged(mode: PanelMode)
    }

    interface TimerDelayListener {
        fun onTimerDelayChanged(mode: TimerDelay)
    }

    interface TimerModeListener {
        fun onTimerModeChanged(mode: TimerMode)
    }

    interface FilterListListener {
        fun onFilterListChanged(mode: FilterListState)
    }

    interface FacingListener {
        fun onFacingChanged(mode: CameraFacing)
    }

    interface AspectListener {
        fun onAspectChanged(mode: AspectRatio)
    }

    interface FilterListener {
        fun onFilterChanged(changePath: Int, selectedItem: FilterItem, from: FilterNavigation.Direction)
    }

    interface CaptureListener {
        fun onCapture(fromVolumeKey: Boolean)
    }

    interface PathListener {
        fun onPathChanged(path: String)
    }

    interface SavedPathListener {
        fun onSavedPathChanged(path: String)
    }

    interface ResetListener {
        fun onReset()
    }

    interface TapListener {
        fun onTap()
    }

    interface CancelListener {
        fun onCancel(path: String)
    }

    /**
     * Callers fill these public lists. A listener added twice is called twice. A listener that
     * adds to or removes from its own list during a callback makes forEach over the ArrayList
     * throw ConcurrentModificationException.
     */
    val readyListeners = mutableListOf<ReadyListener>()
    val skyListeners = mutableListOf<SkyListener>()
    val flashListeners = mutableListOf<FlashListener>()
    val panelListeners = mutableListOf<PanelListener>()
    val timerDelayListeners = mutableListOf<TimerDelayListener>()
    val timerModeListeners = mutableListOf<TimerModeListener>()
    val filterListListeners = mutableListOf<FilterListListener>()
    val facingListeners = mutableListOf<FacingListener>()
    val aspectListeners = mutableListOf<AspectListener>()
    val filterListeners = mutableListOf<FilterListener>()
    val captureListeners = mutableListOf<CaptureListener>()
    val pathListeners = mutableListOf<PathListener>()
    val savedPathListeners = mutableListOf<SavedPathListener>()
    val resetListeners = mutableListOf<ResetListener>()
    val tapListeners = mutableListOf<TapListener>()
    val cancelListeners = mutableListOf<CancelListener>()

    /**
     * exposure and focusMode have no custom setter: assigning them notifies no one and writes
     * nothing to EditorSettings.
     */
    var exposure = EditorSettings.exposure

    /**
     * No setter compares values, so assigning the current value again still notifies every
     * listener. Like flashMode, panelMode and timerDelay, this value is kept only in memory and is
     * not written to EditorSettings.
     */
    var skyState = EditorSettings.skyState
        set(value) {
            field = value

            skyListeners.forEach { it.onSkyChanged(value) }
        }
    var flashMode = EditorSettings.flashMode
        set(value) {
            field = value

            flashListeners.forEach { it.onFlashChanged(value) }
        }
    var panelMode = EditorSettings.panelMode
        set(value) {
            field = value

            panelListeners.forEach { it.onPanelChanged(value) }
        }
    var timerDelay = EditorSettings.timerDelay
        set(value) {
            field = value

            timerDelayListeners.forEach { it.onTimerDelayChanged(value) }
        }
    var focusMode = EditorSettings.focusMode
    /**
     * Assigning timerMode notifies timerModeListeners, not filterListListeners.
     */
    var timerMode = EditorSettings.timerMode
        set(value) {
            field = value

            timerModeListeners.forEach { it.onTimerModeChanged(value) }
        }
    /**
     * Persists before notifying, so listeners that read EditorSettings already see the new value;
     * filterListListeners receive it.
     */
    var filterListState = EditorSettings.filterListState
        set(value) {
            field = value
            EditorSettings.filterListState = value

            filterListListeners.forEach { it.onFilterListChanged(value) }
        }
    /**
     * Assigning cameraFacing notifies facingListeners.
     */
    var cameraFacing = EditorSettings.cameraFacing
        set(value) {
            field = value

            facingListeners.forEach { it.onFacingChanged(value) }
        }
    /**
     * Persists before notifying, like filterListState.
     */
    var aspectRatio = EditorSettings.aspectRatio
        set(value) {
            field = value
            EditorSettings.aspectRatio = value

            aspectListeners.forEach { it.onAspectChanged(value) }
        }

    fun notifyReadyChanged(ready: Boolean) {
        readyListeners.forEach { it.onReadyChanged(ready) }
    }

    fun notifyFilterChanged(changePath: Int, filter: FilterItem, direction: FilterNavigation.Direction) {
        filterListeners.forEach { it.onFilterChanged(changePath, filter, direction) }
    }

    fun notifyCapture(fromVolumeKey: Boolean) {
        captureListeners.forEach { it.onCapture(fromVolumeKey) }
    }

    fun notifyPathChanged(filePath: String) {
        pathListeners.forEach { it.onPathChanged(filePath) }
    }

    fun notifySavedPathChanged(filePath: String) {
        savedPathListeners.forEach { it.onSavedPathChanged(filePath) }
    }

    fun notifyReset() {
        resetListeners.forEach { it.onReset() }
    }

    fun notifyTap() {
        tapListeners.forEach { it.onTap() }
    }

    fun notifyCancel(filePath: String) {
        cancelListeners.forEach { it.onCancel(filePath) }
    }

    /**
     * The camera opened (true) or closed (false); the controls follow it.
     */
    fun setCameraReady(ready: Boolean) {
        notifyReadyChanged(ready)
    }

    /**
     * Starts a capture; fromVolumeKey is true for the volume key.
     */
    fun capture(fromVolumeKey: Boolean) {
        notifyCapture(fromVolumeKey)
    }

    /**
     * Steps the countdown to the next delay, after the longest back to none.
     */
    fun switchTimer() {
        // The step wraps by ordinal. With three delays, ordinal 2 gives (2 + 1) % 3 = 0, the first
        // declared value. Assigning through the setter notifies timerDelayListeners.
        val delays = TimerDelay.values()
        timerDelay = delays[(timerDelay.ordinal + 1) % delays.size]
    }

    /**
     * Holds the last path reported by the photo pipeline. It stays empty until the first
     * onPhotoFiltering or onPhotoEncoding, so an onPhotoSaved before either reports an empty
     * string.
     */
    private var capturePath = ""

    /**
     * Only records the path; no listener hears of it until onPhotoSaved.
     */
    fun onPhotoFiltering(path: String) {
        capturePath = path
    }

    /**
     * Records the path and tells pathListeners at once. The same path later goes to
     * savedPathListeners on onPhotoSaved, unless another call replaces it first.
     */
    fun onPhotoEncoding(path: String) {
        capturePath = path
        notifyPathChanged(path)
    }

    fun onPhotoSaved() {
        notifySavedPathChanged(capturePath)
    }

    /**
     * Reports the given path to cancelListeners and leaves capturePath untouched, so a later
     * onPhotoSaved still reports the older path.
     */
    fun onPhotoSaveFailed(path: String) {
        notifyCancel(path)
    }

    /**
     * Only persists EditorSettings. It does not call notifyReset, so resetListeners hear nothing
     * from here.
     */
    fun resetCamera() {
        EditorSettings.save()
    }

    /**
     * Creates the camera config from the current settings.
     */
    fun createCameraConfig(): CameraState {
        // Only cameraFacing.value and exposure go into the config; the other settings have no
        // effect on it.
        return CameraState(cameraFacing.value, exposure)
    }
}
