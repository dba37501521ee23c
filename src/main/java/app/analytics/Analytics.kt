/*
 * Sink for analytics events; an implementation decides where each tracked event goes.
 */
package app.analytics

import app.events.AnalyticsEvent

interface Analytics {
    fun track(event: AnalyticsEvent)
}
