/*
 * Abstract event value; of wraps a payload with no code and VERY_LOW priority.
 */
package event;

public abstract class Event {
    public static Event of(Object payload) {
        return new AutoValue_Event(null, payload, Priority.VERY_LOW);
    }

    public abstract Integer getCode();
    public abstract Object getPayload();
    public abstract Priority getPriority();
}
