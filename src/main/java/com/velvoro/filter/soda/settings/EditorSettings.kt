/*
 * Keeps the editor's default camera settings in a singleton. Aspect ratio and filter list state
 * are read from preferences once at startup and written back by save, while the other values are
 * fixed defaults. skyState is worked out again on each read from the home filter selection.
 */
package com.velvoro.filter.soda.settings

import android.content.SharedPreferences
import com.velvoro.filter.camera_common.util.PrefsUtil
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.data.repository.FilterManager
import com.velvoro.filter.soda.model.filter.FilterItem

object EditorSettings {
    private val TAG = javaClass.simpleName
    private val DEFAULT_EXPOSURE = 50

    /**
     * Declared before init so it exists when the load functions run, since object initializers
     * execute in textual order.
     */
    private val preferences: SharedPreferences = PrefsUtil.getPreferences(App.getAppContext(), "default_policy")

    var aspectRatio: CameraSettings.AspectRatio
    var filterListState: CameraSettings.FilterListState

    val exposure: Int
        get() = DEFAULT_EXPOSURE

    val flashMode = CameraSettings.FlashMode.OFF
    val panelMode = CameraSettings.PanelMode.CLOSE
    val timerDelay = CameraSettings.TimerDelay.ZERO
    val focusMode = CameraSettings.FocusMode.CENTER
    val timerMode = CameraSettings.TimerMode.OFF
    val cameraFacing = CameraSettings.CameraFacing.BACK
    val skyState: CameraSettings.SkyState
        get() {
            val skySegment = FilterManager.getHomeInstance().selectedFilter
            // Disabled unless the second element of the selected filter pair has type Sky.
            return if (skySegment.second.type != FilterItem.Type.Sky) {
                CameraSettings.SkyState.newON().disable()
            } else
                CameraSettings.SkyState.newON()
        }

    init {
        // A missing or out-of-range stored value falls back to RATIO_FULL.
        aspectRatio = loadAspectRatio() ?: CameraSettings.AspectRatio.RATIO_FULL
        filterListState = loadFilterListState()
    }

    fun save() {
        // Stores the enum ordinal, so reordering the AspectRatio entries changes how saved values
        // load; each put uses its own edit and apply.
        preferences.edit().putInt("aspect_ratio", aspectRatio.ordinal).apply()
        preferences.edit().putBoolean("filter_list_open", filterListState.isOpen).apply()
    }

    private fun loadAspectRatio(): CameraSettings.AspectRatio? {
        val aspectValue = preferences.getInt("aspect_ratio", -1)
        // Only ordinals 0 through 2 pass; the -1 default for a missing key, or any larger value,
        // gives null.
        return if (aspectValue < 0 || 2 < aspectValue)
            null
        else
            CameraSettings.AspectRatio.values()[aspectValue]

    }

    private fun loadFilterListState(): CameraSettings.FilterListState {
        // Defaults to open when nothing has been saved.
        val filterPopupOpened = preferences.getBoolean("filter_list_open", true)
        return if (filterPopupOpened)
            CameraSettings.FilterListState.OPEN
        else
            CameraSettings.FilterListState.CLOSE
    }
}
