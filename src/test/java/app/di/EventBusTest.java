/*
 * Checks that EventBus holds events posted before drainPendingEvents and delivers them on
 * draining. Events posted afterwards go out at once, in order, and only to subscribers of the
 * payload's type, so the Integer event reaches no one.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import event.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    @Test
    public void queuedAndLaterEventsReachTheSubscribersOfTheirType() {
        EventBus bus = new EventBus(Runnable::run);
        List<Event> received = new ArrayList<>();
        bus.addSubscriber(String.class, received::add);
        Event queued = Event.of("queued");
        bus.post(queued);
        assertTrue(received.isEmpty());

        bus.drainPendingEvents();
        Event direct = Event.of("direct");
        bus.post(direct);
        bus.post(Event.of(42));

        assertEquals(2, received.size());
        assertSame(queued, received.get(0));
        assertSame(direct, received.get(1));
    }
}
