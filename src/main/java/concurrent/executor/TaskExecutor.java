/*
 * Single-method abstraction for running a Runnable; the implementation decides the thread and the
 * timing.
 */
package concurrent.executor;

public interface TaskExecutor {
    void execute(Runnable runnable);
}
