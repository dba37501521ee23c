package app.interop;

/** An action done with an activity. */
abstract class ActivityAction {
    public abstract void run();
}
