/*
 * Runs actions off the caller's thread. dispatch sends them to a cached pool. delay uses a single
 * scheduler thread only to time the wait, then dispatches the resolution to the pool. Both
 * executors make daemon threads, so they do not keep the JVM running.
 */
package fm.liveswitch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs actions on a shared pool of daemon threads. */
public class ManagedThread {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fm.liveswitch");
        t.setDaemon(true);
        return t;
    });
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fm.liveswitch.timer");
        t.setDaemon(true);
        return t;
    });

    public static void dispatch(IAction0 action) {
        POOL.execute(() -> {
            try {
                action.invoke();
            } catch (RuntimeException ex) {
                Log.error("Dispatched action failed.", ex);
            }
        });
    }

    /** Resolves after the given milliseconds. */
    public static Future<Object> delay(long milliseconds) {
        Promise<Object> promise = new Promise<Object>();
        // The timer thread only hands off to the pool, so the resolve call and whatever it sets
        // off run there, not on the single timer thread.
        TIMER.schedule(() -> dispatch(() -> promise.resolve(null)), milliseconds, TimeUnit.MILLISECONDS);
        return promise;
    }
}
