/*
 * Builds "FA"-prefixed event names and passes them to logEvent from EventSink.TrackedEventSink;
 * adjustTwo and adjustThree put a filter nickname after the underscore in place of a fixed event
 * word.
 */
package com.velvoro.filter.soda.analytics

import android.content.Context
import com.velvoro.filter.soda.analytics2.EventSink
import com.velvoro.filter.soda.analytics.options.FilterValue
import com.velvoro.filter.soda.data.repository.FilterManager
import com.velvoro.filter.soda.model.filter.FilterItem

sealed class AdjustEvent(
    id: String = "FA",
    no: String,
    event: String
) : AnalyticsEvent(id, no, event) {
    private object AdjustAssEvent : AdjustEvent(no = "01", event = "Adjust_ASS")

    private object AdjustTwoEvent : AdjustEvent(no = "02", event = "")

    private object AdjustThreeEvent : AdjustEvent(no = "03", event = "")

    companion object : EventSink.TrackedEventSink {
        fun adjustAss(context: Context) {
            logEvent(context, AdjustAssEvent.eventName)
        }

        fun adjustTwo(context: Context) {
            // With a selected filter nicknamed "Soda" this logs "FA02_Soda", so the empty event
            // word of AdjustTwoEvent is never used.
            logEvent(context, AdjustTwoEvent.buildEventName(config.nickName), FilterValue.IntegerOne.toBundle())
        }

        fun adjustThree(context: Context, filterNickname: String) {
            logEvent(context, AdjustThreeEvent.buildEventName(filterNickname), FilterValue.IntegerOne.toBundle())
        }

        /**
         * A getter, so each adjustTwo call reads the photo instance's selection as it is at that
         * moment.
         */
        override val config: FilterItem
            get() = FilterManager.getPhotoInstance().selectedFilter.second
    }
}
