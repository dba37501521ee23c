/*
 * Builds threads from the platform's default factory and gives each one the same fixed name. Each
 * task is wrapped in PriorityRunnable, so the Android thread priority is set on the new thread
 * itself when it starts.
 */
package app.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.interop.Preconditions;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate = Executors.defaultThreadFactory();

    private final String threadName;
    private final int priority;

    public NamedThreadFactory(String threadName) {
        this(threadName, android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    private NamedThreadFactory(String threadName, int priority) {
        this.threadName = Preconditions.checkNotNull(threadName, "Name must not be null");
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = delegate.newThread(new PriorityRunnable(runnable, priority));
        // Every thread from one factory gets this same name, so the name alone does not tell the
        // threads apart.
        thread.setName(threadName);
        return thread;
    }
}
