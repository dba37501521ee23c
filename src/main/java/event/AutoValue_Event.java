/*
 * Concrete Event value: stores code, payload and priority, rejects a null payload or priority at
 * construction, and compares by value against any Event.
 */
package event;

final class AutoValue_Event extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    AutoValue_Event(Integer code, Object payload, Priority priority) {
        this.code = code;
        // code is the only field allowed to be null; payload is checked first, so when both are
        // null the message names payload.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof Event) {
            Event that = (Event) other;
            // Compares through the other object's getters, so any Event with equal values matches;
            // code is compared null-safely.
            return (code == null ? that.getCode() == null : code.equals(that.getCode()))
                    && payload.equals(that.getPayload())
                    && priority.equals(that.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is XORed in and the running value multiplied by 1000003; a null code
        // contributes 0.
        int hash = ((code == null ? 0 : code.hashCode()) ^ 1000003) * 1000003;
        hash = (hash ^ payload.hashCode()) * 1000003;
        return hash ^ priority.hashCode();
    }

    @Override
    public String toString() {
        return "Event{code=" + code + ", payload=" + payload + ", priority=" + priority + "}";
    }
}
