package empty;

/** Base of the read-only iterables. */
public abstract class IterableBase {
}
