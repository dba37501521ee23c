package l5;

/** An event source that can be cancelled. */
public interface EventSource {
    void cancel();
}
