package callbacks;

/** Listener of the camera stream; it has no events of its own. */
public interface StreamListener {
}
