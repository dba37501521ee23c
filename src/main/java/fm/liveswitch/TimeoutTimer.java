package fm.liveswitch;

/** Calls the action with the state once the time is up. */
public class TimeoutTimer {
    private final IAction1<Object> action;
    private final Object state;

    public TimeoutTimer(IAction1<Object> action, Object state) {
        this.action = action;
        this.state = state;
    }

    public void start(int milliseconds) {
        ManagedThread.delay(milliseconds).then(new IAction1<Object>() {
            public void invoke(Object ignored) {
                action.invoke(state);
            }
        });
    }
}
