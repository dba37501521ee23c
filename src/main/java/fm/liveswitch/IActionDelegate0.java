package fm.liveswitch;

/** An action with an id, so that a fresh instance with the same id can remove a registered one. */
public interface IActionDelegate0 extends IAction0 {
    String getId();
}
