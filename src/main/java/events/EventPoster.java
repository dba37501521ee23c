package events;

import event.Event;

/** Posts an event to the subscribers of its type. */
public interface EventPoster {
    void post(Event event);
}
