package event;

/** Priority of an Event; Event.of uses VERY_LOW. */
public enum Priority {
    VERY_LOW
}
