/*
 * Sets the Android priority of whichever thread runs it, then runs the wrapped task.
 */
package app.thread;

final class PriorityRunnable implements Runnable {
    private final Runnable task;
    private final int priority;

    public PriorityRunnable(Runnable task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    public final void run() {
        // Process.setThreadPriority acts on the calling thread, so it has to run here inside run
        // rather than when the thread is created.
        android.os.Process.setThreadPriority(priority);
        task.run();
    }
}
