package writer;

/**
 * Name of a value written by a {@link ValueWriter}.
 */
public interface ValueKey {
    String name();
}
