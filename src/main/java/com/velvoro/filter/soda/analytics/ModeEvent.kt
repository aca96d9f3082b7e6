/*
 * Logs the two mode choices, camera facing and screen orientation, under page id "TO". Each method
 * turns live state into a FilterValue and passes it to logEvent together with a private event
 * object's name. Facing comes from the camera controller and orientation from DeviceTilt.tilt,
 * both read when the method is called.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.bitmap.DeviceTilt
import com.velvoro.filter.soda.settings.CameraSettings

sealed class ModeEvent(pageId: String = "TO",
                       eventNo: String,
                       eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    private object CameraModeSS : ModeEvent(eventNo = "01", eventName = "Camera_Mode_SS")

    private object ScreenModeSS : ModeEvent(eventNo = "02", eventName = "Screen_Mode_SS")

    companion object ModeTracker : EventSink.MetricsSink {

        /**
         * Maps BACK to Deselected and FRONT to Selected. The when is exhaustive over CameraFacing.
         */
        fun logCameraMode(context: Context) {
            val facing = App
                    .getCameraController()
                    .cameraFacing
            val selection = when(facing) {
                CameraSettings.CameraFacing.BACK -> {
                    FilterValue.Selection.Deselected
                }
                CameraSettings.CameraFacing.FRONT -> {
                    FilterValue.Selection.Selected
                }
            }
            logEvent(context, CameraModeSS.eventName, selection.toBundle())
        }

        fun logScreenMode(context: Context) {
            // Only a tilt of exactly 0 counts as landscape. Any other tilt value is logged as
            // Portrait.
            val isLandscape = DeviceTilt.tilt == 0
            val screenMode = when(isLandscape) {
                true -> {
                    FilterValue.Orientation.Landscape
                }
                false -> {
                    FilterValue.Orientation.Portrait
                }
            }
            logEvent(context, ScreenModeSS.eventName, screenMode.toBundle())
        }
    }

}
