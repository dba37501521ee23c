package app.tracking

import app.analytics.Analytics
import app.analytics.AnalyticsCallback
import app.events.AnalyticsEvent

/** Hands each tracked event to the session's analytics callback, if one was given. */
class AnalyticsTracker(private val analyticsCallback: AnalyticsCallback?) : Analytics {
    override fun track(event: AnalyticsEvent) {
        analyticsCallback?.onEvent(event)
    }
}
