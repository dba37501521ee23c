package writer;

/** The key of a value written by a ValueWriter. */
public interface ValueKey {
}
