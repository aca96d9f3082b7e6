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

/**
 * Holds the current camera settings and passes each change to its listener list. Setters store the
 * field first, then notify in registration order, even when the value is unchanged.
 */
class CameraSettingsHolder {

    interface BooleanListener {
        fun onBooleanChanged(isProPanel: Boolean)
    }

    interface FlashListener {
        fun onFlashChanged(mode: SkyState)
    }

    interface ExposureListener {
        fun onExposureChanged(mode: FlashMode)
    }

    interface RatioListener {
        fun onRatioChanged(mode: PanelMode)
    }

    interface FocusListener {
        fun onFocusChanged(mode: TimerDelay)
    }

    interface SizeListener {
        fun onSizeChanged(mode: TimerMode)
    }

    interface TimerListener {
        fun onTimerChanged(mode: FilterListState)
    }

    interface GridListener {
        fun onGridChanged(mode: CameraFacing)
    }

    interface AspectListener {
        fun onAspectChanged(mode: AspectRatio)
    }

    interface FilterListener {
        fun onFilterChanged(changePath: Int, selectedItem: FilterItem, from: FilterNavigation.Direction)
    }

    interface GestureListener {
        fun onGestureChanged(isSwipe: Boolean)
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
     * These are plain ArrayLists walked with forEach, so a listener that adds or removes itself
     * during a notification throws ConcurrentModificationException.
     */
    val booleanListeners = mutableListOf<BooleanListener>()
    val flashListeners = mutableListOf<FlashListener>()
    val exposureListeners = mutableListOf<ExposureListener>()
    val ratioListeners = mutableListOf<RatioListener>()
    val focusListeners = mutableListOf<FocusListener>()
    val sizeListeners = mutableListOf<SizeListener>()
    val timerListeners = mutableListOf<TimerListener>()
    val gridListeners = mutableListOf<GridListener>()
    val aspectListeners = mutableListOf<AspectListener>()
    val filterListeners = mutableListOf<FilterListener>()
    val gestureListeners = mutableListOf<GestureListener>()
    val pathListeners = mutableListOf<PathListener>()
    val savedPathListeners = mutableListOf<SavedPathListener>()
    val resetListeners = mutableListOf<ResetListener>()
    val tapListeners = mutableListOf<TapListener>()
    val cancelListeners = mutableListOf<CancelListener>()

    /**
     * displayMode and sizeMode have no custom setter: assigning them notifies no one and writes
     * nothing to EditorSettings.
     */
    var displayMode = EditorSettings.limit

    /**
     * This setter and the others without a set call only change the field here and do not write
     * back to EditorSettings.
     */
    var flashMode = EditorSettings.skyOptions
        set(value) {
            field = value

            flashListeners.forEach { it.onFlashChanged(value) }
        }
    var exposureMode = EditorSettings.flashMode
        set(value) {
            field = value

            exposureListeners.forEach { it.onExposureChanged(value) }
        }
    var ratio = EditorSettings.panelMode
        set(value) {
            field = value

            ratioListeners.forEach { it.onRatioChanged(value) }
        }
    var focusMode = EditorSettings.zoom
        set(value) {
            field = value

            focusListeners.forEach { it.onFocusChanged(value) }
        }
    var sizeMode = EditorSettings.gravity
    /**
     * Assigning timerMode notifies sizeListeners, not timerListeners.
     */
    var timerMode = EditorSettings.timerMode
        set(value) {
            field = value

            sizeListeners.forEach { it.onSizeChanged(value) }
        }
    /**
     * Persists before notifying, so listeners that read EditorSettings already see the new value;
     * timerListeners receive it.
     */
    var gridMode = EditorSettings.filterListState
        set(value) {
            field = value
            EditorSettings.filterListState = value

            timerListeners.forEach { it.onTimerChanged(value) }
        }
    /**
     * Assigning aspectMode notifies gridListeners.
     */
    var aspectMode = EditorSettings.backMode
        set(value) {
            field = value

            gridListeners.forEach { it.onGridChanged(value) }
        }
    /**
     * Persists before notifying, like gridMode.
     */
    var filterMode = EditorSettings.aspectRatio
        set(value) {
            field = value
            EditorSettings.aspectRatio = value

            aspectListeners.forEach { it.onAspectChanged(value) }
        }

    fun notifyBooleanChanged(isProPanel: Boolean) {
        booleanListeners.forEach { it.onBooleanChanged(isProPanel) }
    }

    fun notifyFilterChanged(changePath: Int, filter: FilterItem, direction: FilterNavigation.Direction) {
        filterListeners.forEach { it.onFilterChanged(changePath, filter, direction) }
    }

    fun notifyGestureChanged(isSwipe: Boolean) {
        gestureListeners.forEach { it.onGestureChanged(isSwipe) }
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
        notifyBooleanChanged(ready)
    }

    /**
     * Starts a capture; fromShutter is true for the volume key.
     */
    fun capture(fromShutter: Boolean) {
        notifyGestureChanged(fromShutter)
    }

    /**
     * Steps the countdown to the next delay, after the longest back to none.
     */
    fun switchTimer() {
        val delays = TimerDelay.values()
        focusMode = delays[(focusMode.ordinal + 1) % delays.size]
    }

    private var capturePath = ""

    fun onPhotoFiltering(path: String) {
        capturePath = path
    }

    fun onPhotoEncoding(path: String) {
        capturePath = path
        notifyPathChanged(path)
    }

    fun onPhotoSaved() {
        notifySavedPathChanged(capturePath)
    }

    fun onPhotoSaveFailed(path: String) {
        notifyCancel(path)
    }

    /**
     * Only calls EditorSettings.save(); no field here changes and no listener is told.
     */
    fun resetCamera() {
        EditorSettings.save()
    }

    /**
     * Creates the camera config from the current settings.
     */
    fun createCameraConfig(): CameraState {
        // Only aspectMode.value and displayMode go into the config; the other settings have no
        // effect on it.
        return CameraState(aspectMode.value, displayMode)
    }
}
