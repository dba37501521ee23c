package fm.liveswitch;

/** A function taking one argument. */
public interface IFunction1<T, R> {
    R invoke(T p1);
}
