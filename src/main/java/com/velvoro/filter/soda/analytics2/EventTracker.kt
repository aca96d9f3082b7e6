/*
 * Lets an implementer that supplies a FilterItem log an event with a percent bucket taken from
 * that item. trackEvent reads the first param's opacity and picks an Intensity object. It then
 * passes the object's bundle to the logEvent it inherits from EventSink.
 */
package com.velvoro.filter.soda.analytics2

import android.content.Context
import com.velvoro.filter.soda.analytics.options.FilterValue.Intensity
import com.velvoro.filter.soda.model.filter.FilterItem
import com.velvoro.filter.soda.model.filter.FilterItem.Type.Original
import com.velvoro.filter.soda.model.filter.FilterItem.Type.Sky
import com.velvoro.filter.soda.model.filter.FilterItem.Type.Tint

interface EventTracker {
    interface TrackedFilter : EventSink {
        val config: FilterItem

        // Logs the first parameter's value, in percent, as one of the intensity buckets of the filter type
        fun trackEvent(context: Context, event: String) {
            when (config.type) {
                // toInt() truncates the scaled opacity, so 0.305 gives 30 and maps to First30To50.
                // Results above 100 or below 0 match no branch, and nothing is logged. An empty
                // params list throws here.
                Sky -> when ((config.params[0].opacity * 100).toInt()) {
                    100 -> logEvent(context, event, Intensity.FirstDefault.toBundle())
                    in 0..29 -> logEvent(context, event, Intensity.First29.toBundle())
                    in 30..50 -> logEvent(context, event, Intensity.First30To50.toBundle())
                    in 51..69 -> logEvent(context, event, Intensity.First51To69.toBundle())
                    in 70..99 -> logEvent(context, event, Intensity.First70To99.toBundle())
                }
                Tint -> when ((config.params[0].opacity * 100).toInt()) {
                    // Exactly 70 is the Tint default, so the ranges below skip it.
                    70 -> logEvent(context, event, Intensity.SecondDefault.toBundle())
                    in 0..29 -> logEvent(context, event, Intensity.Second29.toBundle())
                    in 30..50 -> logEvent(context, event, Intensity.Second30To50.toBundle())
                    in 51..69 -> logEvent(context, event, Intensity.Second51To69.toBundle())
                    in 71..100 -> logEvent(context, event, Intensity.Second71To100.toBundle())
                }
                // Original and every other type log nothing at all.
                Original -> {
                }
                else -> {
                }
            }
        }
    }
}
