/*
 * Builds "ED"-prefixed event names and passes them to logEvent from EventSink.DiagnosticsSink.
 * save, share and skyButton always send FilterValue.IntegerOne's bundle. skySs instead sends a
 * sound value chosen from the sky state, and logs nothing when the photo instance's selected
 * filter is nicknamed "Original".
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.data.repository.FilterManager

sealed class EditorEvent(
    id: String = "ED",
    no: String,
    event: String
) : AnalyticsEvent(id, no, event) {
    private object SaveEvent : EditorEvent(no = "01", event = "Save")
    private object ShareEvent : EditorEvent(no = "02", event = "Share")
    private object SkyButtonEvent : EditorEvent(no = "03", event = "Sky_button")
    /**
     * Shares number "03" with SkyButtonEvent, so the two names differ only after the underscore:
     * "ED03_Sky_button" versus "ED03_Sky_SS".
     */
    private object SkySsEvent : EditorEvent(no = "03", event = "Sky_SS")


    companion object : EventSink.DiagnosticsSink {

        fun save(context: Context) {
            logEvent(context, SaveEvent.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun share(context: Context) {
            logEvent(context, ShareEvent.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun skyButton(context: Context) {
            logEvent(context, SkyButtonEvent.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun skySs(context: Context) {
            val nickname = FilterManager
                .getPhotoInstance()
                .selectedFilter
                .second
                .nickName
            if (nickname == "Original") {
                return
            }
            val sky = App.getPhotoController().skyState
            // A shown sky maps to Sound.Muted and a hidden one to Sound.Unmuted.
            val soundValue: FilterValue<Int> =
                if (sky.isShown) FilterValue.Sound.Muted else FilterValue.Sound.Unmuted
            logEvent(context, SkySsEvent.eventName, soundValue.toBundle())
        }
    }
}
