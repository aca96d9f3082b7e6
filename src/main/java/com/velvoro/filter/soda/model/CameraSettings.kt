/*
 * The settings stay in the properties until save writes all four under fixed keys to the
 * CameraSettings preferences file. It uses apply, so the write finishes in the background.
 */
package com.velvoro.filter.soda.model

import android.content.SharedPreferences
import com.velvoro.filter.camera_common.util.PrefsUtil
import com.velvoro.filter.soda.App

/**
 * The settings screen's switches and the last time the notices were opened, kept in memory and
 * written back by save.
 */
class CameraSettings(
    var isPositionSave: Boolean,
    var isWaterMark: Boolean,
    var isSilentMode: Boolean,
    var lastNoticeTime: Long
) {

    fun save() {
        // Renaming a key here leaves the old value stored under its old name, and the new key
        // starts unset.
        getPreferences().edit()
            .putBoolean("position", isPositionSave)
            .putBoolean("watermark_15", isWaterMark)
            .putBoolean("silentTakePicture", isSilentMode)
            .putLong("lastNoticeCheckDate", lastNoticeTime)
            .apply()
    }

    companion object {
        fun getPreferences(): SharedPreferences = PrefsUtil.getPreferences(App.getAppContext(), "CameraSettings")
    }
}
