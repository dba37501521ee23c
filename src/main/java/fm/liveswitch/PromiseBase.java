/*
 * resolve and reject both call settle, with a flag choosing the outcome. all and resolveNow build
 * new promises and settle them through these same two methods.
 */
package fm.liveswitch;

import java.util.concurrent.atomic.AtomicInteger;

/** A future that its creator resolves or rejects. */
public abstract class PromiseBase<T> extends Future<T> {
    public boolean resolve(T value) {
        return settle(value, null, false);
    }

    public boolean reject(Exception exception) {
        return settle(null, exception, true);
    }

    /** Resolves when all resolve (at once when there are none); rejects with the first rejection. */
    public static Future<Object> all(Future<?>[] futures) {
        final Promise<Object> promise = new Promise<Object>();
        // Counts unfinished futures, and each success decrements it; the success that brings it to
        // zero resolves: with 3 futures, the third success resolves.
        final AtomicInteger pending = new AtomicInteger(futures.length);
        // With no futures no callback ever fires, so without this the promise would never settle.
        if (futures.length == 0) {
            promise.resolve(null);
        }
        for (Future<?> future : futures) {
            ((Future<Object>) future).then(new IAction1<Object>() {
                public void invoke(Object ignored) {
                    if (pending.decrementAndGet() == 0) {
                        promise.resolve(null);
                    }
                }
            }, new IAction1<Exception>() {
                public void invoke(Exception ex) {
                    // Any one failure calls reject, even while other futures are still pending.
                    promise.reject(ex);
                }
            });
        }
        return promise;
    }

    public static <T> Future<T> resolveNow(T value) {
        Promise<T> promise = new Promise<T>();
        // The promise is already resolved when it is returned.
        promise.resolve(value);
        return promise;
    }
}
