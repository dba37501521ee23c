package fm.liveswitch;

/** A function taking no argument. */
public interface IFunction0<R> {
    R invoke();
}
