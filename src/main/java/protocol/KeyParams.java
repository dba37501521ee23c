package protocol;

/** Marker type of a session's protocol data. */
public interface KeyParams {
}
