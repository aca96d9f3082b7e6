/*
 * Logs analytics events for the camera screen under the default page id "MA". Each public method
 * takes one private event object's name, picks a FilterValue where one applies, and passes the
 * name and that value's bundle to logEvent. Callers use only the CameraTracker companion, because
 * the event objects are private. Values are read from the camera controller or the home
 * FilterManager when the method runs, so a call logs whatever state is current at that moment.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.data.repository.FilterManager
import com.velvoro.filter.soda.settings.CameraSettings

/**
 * Every subclass here keeps the "MA" page id and supplies only eventNo and eventName to
 * AnalyticsEvent.
 */
sealed class CameraEvent(pageId: String = "MA",
                         eventNo: String,
                         eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    private object Shoot : CameraEvent(eventNo = "01", eventName = "Shoot")

    /**
     * Shares eventNo "01" with Shoot, so only eventName tells a volume-key shot apart from a
     * normal one.
     */
    private object VolumeShoot : CameraEvent(eventNo = "01", eventName = "Volume_Shoot")

    private object FocusSS : CameraEvent(eventNo = "02", eventName = "Focus_SS")

    private object ExposureSS : CameraEvent(eventNo = "03", eventName = "Exposure_SS")

    private object SkyButton : CameraEvent(eventNo = "04", eventName = "Sky_button")

    /**
     * Shares eventNo "04" with SkyButton. The two differ by eventName and by the value logged.
     */
    private object SkySS : CameraEvent(eventNo = "04", eventName = "Sky_SS")

    private object CameraView : CameraEvent(eventNo = "05", eventName = "Camera_View")

    private object CameraExit : CameraEvent(eventNo = "06", eventName = "Camera_Exit")

    companion object CameraTracker : EventSink.LoggingSink {

        /**
         * Plain occurrence events such as this one always send IntegerOne as the value.
         */
        fun logShoot(context: Context) {
            logEvent(context, Shoot.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun logVolumeShoot(context: Context) {
            logEvent(context, VolumeShoot.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun logFocusSS(context: Context) {
            val focusMode = App.getCameraController().focusMode
            // The when is exhaustive over FocusMode, so a new focus mode will not compile here
            // until it is mapped to a Toggle.
            val toggle = when(focusMode) {
                CameraSettings.FocusMode.CENTER -> { FilterValue.Toggle.On }
                CameraSettings.FocusMode.NON_CENTER -> { FilterValue.Toggle.Off }
            }
            logEvent(context, FocusSS.eventName, toggle.toBundle())
        }

        fun logExposureSS(context: Context) {
            // Exposure offset in the range -2.0..2.0, rounded to one decimal
            val brightness = Math.round((App.getCameraController().exposure - 50) * 0.04f * 10.0) / 10.0
            // Rounding leaves only tenths, so nothing falls between 1.0 and 1.1. A result outside
            // -2.0..2.0 matches no branch and sends no event.
            when(brightness) {
                0.0 -> {
                    logEvent(context, ExposureSS.eventName, FilterValue.PlusMinus.DefaultMode.toBundle())
                }
                in 1.1..2.0 -> {
                    logEvent(context, ExposureSS.eventName, FilterValue.PlusMinus.PlusA.toBundle())
                }
                in 0.1..1.0 -> {
                    logEvent(context, ExposureSS.eventName, FilterValue.PlusMinus.PlusB.toBundle())
                }
                in -1.0..-0.1 -> {
                    logEvent(context, ExposureSS.eventName, FilterValue.PlusMinus.MinusB.toBundle())
                }
                in -2.0..-1.1 -> {
                    logEvent(context, ExposureSS.eventName, FilterValue.PlusMinus.MinusA.toBundle())
                }
            }
        }

        fun logSkyButton(context: Context) {
            logEvent(context, SkyButton.eventName, FilterValue.IntegerOne.toBundle())
        }
        
        fun logSkySS(context: Context) {
            // Only the second element of the selected filter pair is checked here, through its
            // label.
            val filter = FilterManager.getHomeInstance().selectedFilter.second
            // A selected filter labelled "Original" logs nothing. Any other filter logs whether
            // the sky is shown, logged as muted.
            if (filter.getLabel() == "Original") {
                return
            } else {
                val sky = App.getCameraController().skyState
                // Reads the current skyState at call time, not a value passed in by the caller.
                val sound = when(sky.isShown) {
                    true -> {
                        FilterValue.Sound.Muted
                    }
                    false -> {
                        FilterValue.Sound.Unmuted
                    }
                }
                logEvent(context, SkySS.eventName, sound.toBundle())
            }
        }

        fun logCameraView(context: Context) {
            logEvent(context, CameraView.eventName, FilterValue.IntegerOne.toBundle())
        }
        
        fun logCameraExit(context: Context) {
            logEvent(context, CameraExit.eventName, FilterValue.IntegerOne.toBundle())
        }
    }

}
