/*
 * Joins an id and a number, then an underscore and an event word, into an event name.
 */
package com.velvoro.filter.soda.analytics

abstract class AnalyticsEvent constructor(
    open val id: String,
    open val no: String,
    open val event: String
) {
    val eventName: String
        get() = "${id}${no}_${event}"

    fun buildEventName(customEvent: String): String =
        "${id}${no}_$customEvent"
}
