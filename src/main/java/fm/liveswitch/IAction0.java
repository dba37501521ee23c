package fm.liveswitch;

/** An action taking no argument. */
public interface IAction0 {
    void invoke();
}
