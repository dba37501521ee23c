package callbacks;

/** Handed to the ident service with a session start or an approval; the service keeps it. */
public interface CancelCallback {
}
