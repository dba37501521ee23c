package fm.liveswitch;

/** An action taking three arguments. */
public interface IAction3<T1, T2, T3> {
    void invoke(T1 p1, T2 p2, T3 p3);
}
