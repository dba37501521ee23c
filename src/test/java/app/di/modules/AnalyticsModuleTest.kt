/*
 * Checks that the Analytics bound by analyticsModule hands a tracked event unchanged to the
 * callback given to the module, here one that records it in a list.
 */
package app.di.modules

import app.analytics.Analytics
import app.events.AnalyticsEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

class AnalyticsModuleTest {

    @Test
    fun trackedEventsReachTheHostCallback() {
        val received = mutableListOf<AnalyticsEvent>()
        val di = DI { import(analyticsModule { received.add(it) }) }
        val event = AnalyticsEvent("eid", "start", "1")

        di.direct.instance<Analytics>().track(event)

        assertEquals(listOf(event), received)
    }
}
