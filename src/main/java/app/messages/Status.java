package app.messages;

/** Whether a feature is enabled. */
public abstract class Status {
    public boolean isEnabled() {
        return false;
    }
}
