package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.settings.CameraSettings

/**
 * Events of page "MO". Each log method reads the current camera setting and sends one FilterValue
 * per state.
 */
sealed class SettingsEvent(pageId: String = "MO",
                           override val eventNo: String,
                           override val eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    private object ScreenRateSS : SettingsEvent(eventNo = "01", eventName = "Screen_Rate_SS")

    private object FlashSS : SettingsEvent(eventNo = "02", eventName = "Flash_SS")

    private object TimerSS : SettingsEvent(eventNo = "03", eventName = "Timer_SS")

    private object GridSS : SettingsEvent(eventNo = "04", eventName = "Grid_SS")

    /**
     * All four methods use the logEvent from EventSink.AuditSink, while the other trackers
     * implement different EventSink types.
     */
    companion object SettingsTracker : EventSink.AuditSink {

        fun logScreenRate(context: Context) {
            val ratio = App
                    .getCameraController()
                    .getAspectRatio()
            // The when is exhaustive over AspectRatio, so a new ratio constant fails to compile
            // here until it is given a FilterValue.Ratio.
            val aspectRatio = when(ratio) {
                CameraSettings.AspectRatio.RATIO_FULL -> {
                    FilterValue.Ratio.Full
                }
                CameraSettings.AspectRatio.RATIO_3_4 -> {
                    FilterValue.Ratio.FourToThree
                }
                CameraSettings.AspectRatio.RATIO_1_1 -> {
                    FilterValue.Ratio.OneToOne
                }
            }
            logEvent(context, ScreenRateSS.eventKey, aspectRatio.toBundle())
        }

        fun logFlash(context: Context) {
            val flash = App
                    .getCameraController()
                    .getTimerMode()
            val visibility = when(flash) {
                CameraSettings.FlashMode.ON -> {
                    FilterValue.FlashState.Visible
                }
                CameraSettings.FlashMode.OFF -> {
                    FilterValue.FlashState.Hidden
                }
            }
            logEvent(context, FlashSS.eventKey, visibility.toBundle())
        }

        /**
         * Every TimerDelay constant must appear in the when below, because it has no else branch.
         */
        fun logTimer(context: Context) {
            val length = App
                    .getCameraController()
                    .getZoomLevel()
            val levels = when(length) {
                CameraSettings.TimerDelay.ZERO -> {
                    FilterValue.Timer.LevelOff
                }
                CameraSettings.TimerDelay.THREE -> {
                    FilterValue.Timer.Level3
                }
                CameraSettings.TimerDelay.SEVEN -> {
                    FilterValue.Timer.Level7
                }
                CameraSettings.TimerDelay.TEN -> {
                    FilterValue.Timer.Level15
                }
            }
            logEvent(context, TimerSS.eventKey, levels.toBundle())
        }
        
        fun logGrid(context: Context) {
            val status = App
                    .getCameraController()
                    .getFlashMode()
            val enablement = when(status) {
                CameraSettings.GridMode.ON -> {
                    FilterValue.Grid.Enabled
                }
                CameraSettings.GridMode.OFF -> {
                    FilterValue.Grid.Disabled
                }
            }
            logEvent(context, GridSS.eventKey, enablement.toBundle())
        }
    }

}
