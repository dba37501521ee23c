package l5;

/** An event source that can be cancelled. */
public interface a_2 {
    void cancel();
}
