package fm.liveswitch;

/** An action taking one argument. */
public interface IAction1<T> {
    void invoke(T p1);
}
