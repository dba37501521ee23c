package fm.liveswitch;

/** Compares by value. */
public interface IEquivalent<T> {
    boolean isEquivalent(T other);
}
