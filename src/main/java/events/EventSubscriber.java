package events;

import event.Event;

/** Receives the events posted for the types it subscribed to. */
public interface EventSubscriber {
    void handle(Event event);
}
