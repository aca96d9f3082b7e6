/*
 * Builds "FR"-prefixed event names and passes them to logEvent from EventSink.TrackedSink.
 * frameTwo and frameThree put a filter nickname where the event word would be, for example
 * "FR02_Soda". frameTwo reads that nickname from config, while frameThree takes it from the
 * caller.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.data.repository.FilterManager
import com.velvoro.filter.soda.model.filter.FilterItem

sealed class FrameEvent(
    id: String = "FR",
    no: String,
    event: String
) : AnalyticsEvent(id, no, event) {
    private object AdjustSsEvent : FrameEvent(no = "01", event = "Adjust_SS")

    private object FrameTwoEvent : FrameEvent(no = "02", event = "")

    private object FrameThreeEvent : FrameEvent(no = "03", event = "")

    companion object : EventSink.TrackedSink {
        fun adjustSs(context: Context) {
            logEvent(context, AdjustSsEvent.eventName)
        }

        fun frameTwo(context: Context) {
            logEvent(context, FrameTwoEvent.buildEventName(config.nickName), FilterValue.IntegerOne.toBundle())
        }

        fun frameThree(context: Context, filterNickname: String) {
            logEvent(context, FrameThreeEvent.buildEventName(filterNickname), FilterValue.IntegerOne.toBundle())
        }
        /**
         * Read anew on each access, from the home instance's selected filter rather than the photo
         * instance that AdjustEvent uses.
         */
        override val config: FilterItem
            get() = FilterManager.getHomeInstance().selectedFilter.second
    }
}
