package app.callbacks;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface StateListener {
    void reportState(ProgressReport progressReport);
}
