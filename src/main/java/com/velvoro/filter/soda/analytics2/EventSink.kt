/*
 * Groups marker interfaces that add no members over a shared default logEvent. That method sends
 * the event to the FirebaseAnalytics instance for the given context. TrackedSink and
 * TrackedEventSink also pick up trackEvent through TrackedFilter.
 */
package com.velvoro.filter.soda.analytics2

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

interface EventSink{
    interface TelemetrySink : EventSink
    interface DiagnosticsSink : EventSink
    interface LoggingSink : EventSink
    interface AuditSink : EventSink
    interface MetricsSink : EventSink
    interface BroadcastSink : EventSink
    interface ReportingSink : EventSink
    interface TrackedSink : EventTracker.TrackedFilter, EventSink
    interface TrackedEventSink : EventTracker.TrackedFilter, EventSink

    /**
     * A null result logs the event name with no parameters.
     */
    fun logEvent(context: Context, event:String, result: Bundle? = null) {
        FirebaseAnalytics.getInstance(context).logEvent(event, result)
    }
}
