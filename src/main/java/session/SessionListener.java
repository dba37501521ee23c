package session;

/** Handed to the ident service when the customer asks to be notified about the waiting list. */
public interface SessionListener {
    /** The backend has registered the customer for the notification. */
    void onRegistered();
}
