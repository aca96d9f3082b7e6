package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.data.repository.FilterRepository
import com.velvoro.filter.soda.settings.CameraSettings

/**
 * Events of page "MA". Event numbers may repeat: Shoot and VolumeShoot share "01", and SkyButton
 * and SkySS share "04". They differ only by event name.
 */
sealed class CameraEvent(pageId: String = "MA",
                         override val eventNo: String,
                         override val eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    private object Shoot : CameraEvent(eventNo = "01", eventName = "Shoot")

    private object VolumeShoot : CameraEvent(eventNo = "01", eventName = "Volume_Shoot")

    private object FocusSS : CameraEvent(eventNo = "02", eventName = "Focus_SS")

    private object ExposureSS : CameraEvent(eventNo = "03", eventName = "Exposure_SS")

    private object SkyButton : CameraEvent(eventNo = "04", eventName = "Sky_button")

    private object SkySS : CameraEvent(eventNo = "04", eventName = "Sky_SS")

    private object CameraView : CameraEvent(eventNo = "05", eventName = "Camera_View")

    private object CameraExit : CameraEvent(eventNo = "06", eventName = "Camera_Exit")

    companion object CameraTracker : EventSink.LoggingSink {

        fun logShoot(context: Context) {
            logEvent(context, Shoot.eventKey, FilterValue.IntegerOne.toBundle())
        }

        fun logVolumeShoot(context: Context) {
            logEvent(context, VolumeShoot.eventKey, FilterValue.IntegerOne.toBundle())
        }

        /**
         * CENTER logs Focus.On and NON_CENTER logs Focus.Off. The when is exhaustive, so a new
         * FocusMode constant must be mapped here before this compiles.
         */
        fun logFocusSS(context: Context) {
            val alignMode = App.getCameraController().initFilterStore()
            val toggle = when(alignMode) {
                CameraSettings.FocusMode.CENTER -> { FilterValue.Focus.On }
                CameraSettings.FocusMode.NON_CENTER -> { FilterValue.Focus.Off }
            }
            logEvent(context, FocusSS.eventKey, toggle.toBundle())
        }

        fun logExposureSS(context: Context) {
            // Exposure offset in the range -2.0..2.0, rounded to one decimal
            val brightness = Math.round((App.getCameraController().initImageConfig() - 50) * 0.04f * 10.0) / 10.0
            // The when has no else branch, so a result outside -2.0..2.0 logs no event at all.
            when(brightness) {
                0.0 -> {
                    logEvent(context, ExposureSS.eventKey, FilterValue.Exposure.DefaultMode.toBundle())
                }
                in 1.1..2.0 -> {
                    logEvent(context, ExposureSS.eventKey, FilterValue.Exposure.PlusA.toBundle())
                }
                in 0.1..1.0 -> {
                    logEvent(context, ExposureSS.eventKey, FilterValue.Exposure.PlusB.toBundle())
                }
                in -1.0..-0.1 -> {
                    logEvent(context, ExposureSS.eventKey, FilterValue.Exposure.MinusB.toBundle())
                }
                in -2.0..-1.1 -> {
                    logEvent(context, ExposureSS.eventKey, FilterValue.Exposure.MinusA.toBundle())
                }
            }
        }

        fun logSkyButton(context: Context) {
            logEvent(context, SkyButton.eventKey, FilterValue.IntegerOne.toBundle())
        }
        
        fun logSkySS(context: Context) {
            val filter = FilterRepository.getInstanceFromHome().getSelectedFilter().second
            // A selected filter labelled "Original" logs nothing. Any other filter logs whether
            // the app helper reports muted.
            if (filter.getLabel() == "Original") {
                return
            } else {
                val appHelper = App.getCameraController().initAppHelper()
                val sound = when(appHelper.isMuted()) {
                    true -> {
                        FilterValue.Sky.Muted
                    }
                    false -> {
                        FilterValue.Sky.Unmuted
                    }
                }
                logEvent(context, SkySS.eventKey, sound.toBundle())
            }
        }

        fun logCameraView(context: Context) {
            logEvent(context, CameraView.eventKey, FilterValue.IntegerOne.toBundle())
        }
        
        fun logCameraExit(context: Context) {
            logEvent(context, CameraExit.eventKey, FilterValue.IntegerOne.toBundle())
        }
    }

}
