package fm.liveswitch;

/** An action with an id, so that a fresh instance with the same id can remove a registered one. */
public interface IActionDelegate1<T> extends IAction1<T> {
    String getId();
}
