/*
 * Logs gallery and picture-viewer events under page id "GA". Each of the three methods sends a
 * private event object's name with the same IntegerOne bundle to logEvent, so the event name is
 * the only thing that varies between calls.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.analytics2.EventSink

sealed class PictureEvent(pageId: String = "GA",
                          eventNo: String,
                          eventName: String
) : AnalyticsEvent(pageId, eventNo, eventName) {

    private object OpenPicture : PictureEvent(eventNo = "01", eventName = "Open_Picture")

    private object Gallery : PictureEvent(eventNo = "02", eventName = "Gallery")

    private object GalleryExit : PictureEvent(eventNo = "03", eventName = "Gallery_Exit")

    /**
     * Callers can reach these methods as PictureEvent.logGallery(...) or through the
     * PictureTracker companion name.
     */
    companion object PictureTracker : EventSink.TelemetrySink {

        fun logOpenPicture(context: Context) {
            logEvent(context, OpenPicture.eventName, FilterValue.IntegerOne.toBundle())
        }

        fun logGallery(context: Context) {
            logEvent(context, Gallery.eventName, FilterValue.IntegerOne.toBundle())
        }
        
        fun logGalleryExit(context: Context) {
            logEvent(context, GalleryExit.eventName, FilterValue.IntegerOne.toBundle())
        }
    }

}
