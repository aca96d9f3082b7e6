/*
 * Logs the settings page's analytics. Private event objects fix each event's page, number and
 * name. The companion's functions send one event by name through EventSink.BroadcastSink's
 * logEvent, with a FilterValue bundle. The toggle events read the current setting, either from
 * App's camera settings or from the general notification channel, at the moment of the call, so
 * they record a state rather than a change. The other events always send the same bundle.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.navigation.NotificationChannelKind

/**
 * Events of page "PR". Notice, Help, Message, Review and Thanks all use event number "05" and
 * differ only by event name.
 */
sealed class PreferenceEvent(pageId: String = "PR",
                        eventNo: String,
                        eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    /**
     * The tracker below reads only eventName from these objects; the page id and event number go
     * to the AnalyticsEvent constructor.
     */
    private object LocationSS : PreferenceEvent(eventNo = "01", eventName = "Location_SS")

    private object WatermarkSS : PreferenceEvent(eventNo = "02", eventName = "Watermark_SS")

    private object SilentSS : PreferenceEvent(eventNo = "03", eventName = "Silent_SS")

    private object Notice : PreferenceEvent(eventNo = "05", eventName = "Notice")

    private object Help : PreferenceEvent(eventNo = "05", eventName = "Help")

    private object Message : PreferenceEvent(eventNo = "05", eventName = "Message")

    private object Review : PreferenceEvent(eventNo = "05", eventName = "Review")

    private object Thanks : PreferenceEvent(eventNo = "05", eventName = "Thanks")

    /**
     * The value-less events send FilterValue.IntegerOne. The others map a Boolean read at call
     * time to one of two FilterValue options.
     */
    companion object PreferenceTracker : EventSink.BroadcastSink {

        /**
         * isPositionSave is read from whatever getCameraSettings returns at call time, and the
         * result is sent under Location_SS.
         */
        fun logLocation(context: Context) {
            val gps = App
                    .getCameraSettings()
                    .isPositionSave
            // Position saving on logs Option.Chosen, and off logs Unchosen.
            val option = when(gps) {
                true -> {
                    FilterValue.Option.Chosen
                }
                false -> {
                    FilterValue.Option.Unchosen
                }
            }
            logEvent(context, LocationSS.eventName, option.toBundle())
        }

        /**
         * Watermark on maps to Checkmark.Checked and off maps to Unchecked, sent under
         * Watermark_SS.
         */
        fun logWatermark(context: Context) {
            val watermark = App
                    .getCameraSettings()
                    .isWaterMark
            val checkmark = when(watermark) {
                true -> {
                    FilterValue.Checkmark.Checked
                }
                false -> {
                    FilterValue.Checkmark.Unchecked
                }
            }
            logEvent(context, WatermarkSS.eventName, checkmark.toBundle())
        }

        /**
         * Silent mode reuses the Flash values: silent on sends FlashOn and off sends FlashOff,
         * under Silent_SS.
         */
        fun logSilent(context: Context) {
            val shutter = App
                    .getCameraSettings()
                    .isSilentMode
            val mode = when(shutter) {
                true -> {
                    FilterValue.Flash.FlashOn
                }
                false -> {
                    FilterValue.Flash.FlashOff
                }
            }
            logEvent(context, SilentSS.eventName, mode.toBundle())
        }

        /**
         * An enabled general notification channel sends Lock.Locked and a disabled one sends
         * Unlocked, under the Message event name.
         */
        fun logMessage(context: Context) {
            val channel = NotificationChannelKind
                    .GENERAL
                    .isEnabled(context)
            val lock = when(channel) {
                true -> {
                    FilterValue.Lock.Locked
                }
                false -> {
                    FilterValue.Lock.Unlocked
                }
            }
            logEvent(context, Message.eventName, lock.toBundle())
        }

        /**
         * Each of these tap events carries the same fixed IntegerOne bundle, so every call logs an
         * identical event.
         */
        fun logNotice(context: Context) {
            logEvent(context, Notice.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun logHelp(context: Context) {
            logEvent(context, Help.eventName, FilterValue.IntegerOne.toBundle())
        }
        
        fun logReview(context: Context) {
            logEvent(context, Review.eventName, FilterValue.IntegerOne.toBundle())
        }
        
        fun logThanks(context: Context) {
            logEvent(context, Thanks.eventName, FilterValue.IntegerOne.toBundle())
        }
    }

}
