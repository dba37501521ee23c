/*
 * Builds a Kodein module that supplies Analytics as an AnalyticsTracker over the given callback.
 */
package app.di.modules

import app.analytics.Analytics
import app.analytics.AnalyticsCallback
import app.tracking.AnalyticsTracker
import org.kodein.di.DI
import org.kodein.di.bindProvider

fun analyticsModule(analyticsCallback: AnalyticsCallback?) = DI.Module(name = "analytics") {
    // Provider binding: every lookup builds a new tracker.
    bindProvider<Analytics> {
        AnalyticsTracker(analyticsCallback = analyticsCallback)
    }
}
