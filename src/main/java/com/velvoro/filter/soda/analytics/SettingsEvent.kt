/*
 * Logs four camera settings under page id "MO": aspect ratio, flash, timer delay and the filter
 * list state. Each method reads one property from the camera controller when it runs and maps it
 * to a FilterValue through an exhaustive when. It then passes that value's bundle to logEvent
 * together with a private event object's name. The event numbers 01 to 04 are each used once.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.settings.CameraSettings

sealed class SettingsEvent(pageId: String = "MO",
                           eventNo: String,
                           eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    private object ScreenRateSS : SettingsEvent(eventNo = "01", eventName = "Screen_Rate_SS")

    private object FlashSS : SettingsEvent(eventNo = "02", eventName = "Flash_SS")

    private object TimerSS : SettingsEvent(eventNo = "03", eventName = "Timer_SS")

    private object GridSS : SettingsEvent(eventNo = "04", eventName = "Grid_SS")

    /**
     * The companion is what callers use. The event objects above only supply eventName and stay
     * private.
     */
    companion object SettingsTracker : EventSink.AuditSink {

        fun logScreenRate(context: Context) {
            val ratio = App
                    .getCameraController()
                    .aspectRatio
            // The when is exhaustive over AspectRatio, so a new ratio constant fails to compile
            // here until it is given a FilterValue.AspectRatio.
            val aspectRatio = when(ratio) {
                CameraSettings.AspectRatio.RATIO_FULL -> {
                    FilterValue.AspectRatio.Full
                }
                CameraSettings.AspectRatio.RATIO_3_4 -> {
                    FilterValue.AspectRatio.FourToThree
                }
                CameraSettings.AspectRatio.RATIO_1_1 -> {
                    FilterValue.AspectRatio.OneToOne
                }
            }
            logEvent(context, ScreenRateSS.eventName, aspectRatio.toBundle())
        }

        /**
         * Maps ON to Visible and OFF to Hidden. Adding a FlashMode constant breaks compilation
         * here until it is mapped.
         */
        fun logFlash(context: Context) {
            val flash = App
                    .getCameraController()
                    .flashMode
            val visibility = when(flash) {
                CameraSettings.FlashMode.ON -> {
                    FilterValue.Visibility.Visible
                }
                CameraSettings.FlashMode.OFF -> {
                    FilterValue.Visibility.Hidden
                }
            }
            logEvent(context, FlashSS.eventName, visibility.toBundle())
        }

        fun logTimer(context: Context) {
            val delay = App
                    .getCameraController()
                    .timerDelay
            // Each TimerDelay constant has its own Level. ZERO becomes LevelOff rather than a
            // numbered level.
            val levels = when(delay) {
                CameraSettings.TimerDelay.ZERO -> {
                    FilterValue.Level.LevelOff
                }
                CameraSettings.TimerDelay.THREE -> {
                    FilterValue.Level.Level3
                }
                CameraSettings.TimerDelay.SEVEN -> {
                    FilterValue.Level.Level7
                }
                CameraSettings.TimerDelay.TEN -> {
                    FilterValue.Level.Level10
                }
            }
            logEvent(context, TimerSS.eventName, levels.toBundle())
        }
        
        /**
         * Reads filterListState, not any grid property, and logs OPEN as Enabled and CLOSE as
         * Disabled under the Grid_SS event name.
         */
        fun logGrid(context: Context) {
            val status = App
                    .getCameraController()
                    .filterListState
            val enablement = when(status) {
                CameraSettings.FilterListState.OPEN -> {
                    FilterValue.Enablement.Enabled
                }
                CameraSettings.FilterListState.CLOSE -> {
                    FilterValue.Enablement.Disabled
                }
            }
            logEvent(context, GridSS.eventName, enablement.toBundle())
        }
    }

}
