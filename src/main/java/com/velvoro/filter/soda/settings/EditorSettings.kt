package com.velvoro.filter.soda.settings

import android.content.SharedPreferences
import com.velvoro.filter.camera_common.util.PrefsUtil
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.data.repository.FilterRepository

object EditorSettings {
    private val TAG = javaClass.simpleName
    private val LIMIT = 50

    private val preferences: SharedPreferences = PrefsUtil.getPreferences(App.getAppContext(), "default_policy")

    var aspectRatio: UIConstant.AspectRatio
    var filterListState: UIConstant.FilterListState

    val limit: Int
        get() = LIMIT

    val flashMode = UIConstant.FlashMode.OFF
    val panelMode = UIConstant.PanelMode.CLOSE
    val zoom = UIConstant.ZoomLevel.ZERO
    val gravity = UIConstant.AlignMode.CENTER
    val timerMode = UIConstant.TimerMode.OFF
    val backMode = UIConstant.BackMode.BACK
    /**
     * Recomputed on every read, and disabled whenever the sky segment's setting is disabled.
     */
    val skyOptions: UIConstant.Sky
        get() {
            val skySegment = FilterRepository.getInstanceFromHome().getSkySegment()
            return if (skySegment.second.getSetting().isDisabled()) {
                UIConstant.Sky.newON().disable()
            } else
                UIConstant.Sky.newON()
        }

    /**
     * preferences is declared above this block, so it is already set when the loads below read it.
     */
    init {
        aspectRatio = loadAspectRatio() ?: UIConstant.AspectRatio.RATIO_FULL
        filterListState = loadFilterListState()
    }

    fun save() {
        // Stored by ordinal, so reordering the AspectRatio constants changes which ratio a saved
        // value loads as.
        preferences.edit().putInt("aspect_ratio", aspectRatio.ordinal).apply()
        preferences.edit().putBoolean("filter_list_open", filterListState.isOpen()).apply()
    }

    private fun loadAspectRatio(): UIConstant.AspectRatio? {
        val aspectValue = preferences.getInt("aspect_ratio", -1)
        // Only ordinals 0 to 2 load. A missing key reads -1 and falls back to RATIO_FULL, like any
        // other out-of-range value.
        return if (aspectValue < 0 || 2 < aspectValue)
            null
        else
            UIConstant.AspectRatio.values()[aspectValue]

    }

    private fun loadFilterListState(): UIConstant.FilterListState {
        // A missing key reads true, so the filter list starts open.
        val filterPopupOpened = preferences.getBoolean("filter_list_open", true)
        return if (filterPopupOpened)
            UIConstant.FilterListState.OPEN
        else
            UIConstant.FilterListState.CLOSE
    }
}
