package events;

import java.util.concurrent.Executor;

/** Registers subscribers per event type, delivered on the registry's or the given executor. */
public interface EventRegistry {
    void addSubscriber(Class type, EventSubscriber subscriber);

    void subscribe(Class type, Executor executor, EventSubscriber subscriber);
}
