package fm.liveswitch;

/** An action with an id, so that a fresh instance with the same id can remove a registered one. */
public interface IActionDelegate2<T1, T2> extends IAction2<T1, T2> {
    String getId();
}
