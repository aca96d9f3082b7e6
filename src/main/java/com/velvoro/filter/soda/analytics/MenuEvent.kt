/*
 * Builds "FM"-prefixed event names for three actions and passes each one to logEvent from
 * EventSink.ReportingSink, along with FilterValue.IntegerOne's bundle.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.analytics.options.FilterValue

sealed class MenuEvent(
    id: String = "FM",
    no: String,
    event: String
) : AnalyticsEvent(id, no, event) {
    private object GalleryEvent : MenuEvent(no = "01", event = "Gallery")
    /**
     * Uses number "01" like GalleryEvent, so the two names differ only after the underscore:
     * "FM01_Gallery" and "FM01_Camera".
     */
    private object CameraEvent : MenuEvent(no = "01", event = "Camera")
    private object FrontPreferencesEvent : MenuEvent(no = "03", event = "Front_Preferences")

    companion object : EventSink.ReportingSink {
        fun gallery(context: Context) {
            logEvent(context, GalleryEvent.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun camera(context: Context) {
            logEvent(context, CameraEvent.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun frontPreferences(context: Context) {
            logEvent(context, FrontPreferencesEvent.eventName, FilterValue.IntegerOne.toBundle())
        }
    }
}
