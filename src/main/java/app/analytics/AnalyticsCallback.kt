package app.analytics

import app.events.AnalyticsEvent

/** Receives the analytics events of an eID session. */
fun interface AnalyticsCallback {
    fun onEvent(event: AnalyticsEvent)
}
