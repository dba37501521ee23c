/*
 * Holds a single outcome, a value or an exception, plus the callbacks waiting for it, all guarded
 * by one lock. Subclasses settle it through settle, while then and fail register callbacks through
 * addHandlers, which queues them while unsettled and runs them at once afterwards. then builds a
 * follow-on Promise that settles after its callback, and that is how chains pass success and
 * failure along.
 */
package fm.liveswitch;

import java.util.ArrayList;

/**
 * The result of an operation that completes later. Callbacks added with then/fail run once, on the
 * thread that settles it, or at once when it is already settled. A rejection passes through then
 * to a fail chained after it.
 */
public abstract class Future<T> {
    /**
     * Guards the handler lists and the settlement fields while callbacks register and while the
     * future settles.
     */
    private final Object lock = new Object();
    private final ArrayList<IAction1<T>> resolveHandlers = new ArrayList<IAction1<T>>();
    private final ArrayList<IAction1<Exception>> rejectHandlers = new ArrayList<IAction1<Exception>>();
    private boolean settled;
    private boolean rejected;
    private T result;
    private Exception exception;

    public <R> Future<R> then(IAction1<T> resolveAction) {
        return then(resolveAction, null);
    }

    /**
     * The next promise resolves with null once resolveAction returns and is rejected with anything
     * it throws; on rejection rejectAction runs first, then next is rejected with the same
     * exception.
     */
    public <R> Future<R> then(final IAction1<T> resolveAction, final IAction1<Exception> rejectAction) {
        final Promise<R> next = new Promise<R>();
        addHandlers(new IAction1<T>() {
            public void invoke(T value) {
                try {
                    if (resolveAction != null) {
                        resolveAction.invoke(value);
                    }
                    next.resolve(null);
                } catch (Exception ex) {
                    next.reject(ex);
                }
            }
        }, new IAction1<Exception>() {
            public void invoke(Exception ex) {
                if (rejectAction != null) {
                    rejectAction.invoke(ex);
                }
                next.reject(ex);
            }
        });
        return next;
    }

    /**
     * Returns this future, not a new one, so a following then still sees the original result.
     */
    public Future<T> fail(IAction1<Exception> rejectAction) {
        addHandlers(null, rejectAction);
        return this;
    }

    /**
     * The choice to queue or to run is made under the lock; a late callback then runs on the
     * calling thread after the lock is released.
     */
    private void addHandlers(IAction1<T> onResolve, IAction1<Exception> onReject) {
        boolean runNow;
        synchronized (lock) {
            runNow = settled;
            if (!settled) {
                if (onResolve != null) {
                    resolveHandlers.add(onResolve);
                }
                if (onReject != null) {
                    rejectHandlers.add(onReject);
                }
            }
        }
        if (runNow) {
            // Only the callback matching the outcome runs; fail passes a null onResolve, so it
            // does nothing on success.
            if (!rejected && onResolve != null) {
                onResolve.invoke(result);
            } else if (rejected && onReject != null) {
                onReject.invoke(exception);
            }
        }
    }

    /** Settles once; a later call is ignored and returns false. */
    protected boolean settle(T value, Exception ex, boolean reject) {
        ArrayList<IAction1<T>> onResolve;
        ArrayList<IAction1<Exception>> onReject;
        synchronized (lock) {
            if (settled) {
                return false;
            }
            settled = true;
            rejected = reject;
            result = value;
            exception = ex;
            // Handlers are copied and cleared under the lock and run outside it, so a handler that
            // calls then or fail here finds the future settled and runs at once.
            onResolve = new ArrayList<IAction1<T>>(resolveHandlers);
            onReject = new ArrayList<IAction1<Exception>>(rejectHandlers);
            resolveHandlers.clear();
            rejectHandlers.clear();
        }
        if (reject) {
            for (IAction1<Exception> handler : onReject) {
                handler.invoke(ex);
            }
        } else {
            for (IAction1<T> handler : onResolve) {
                handler.invoke(value);
            }
        }
        return true;
    }

    public boolean getIsRejected() {
        synchronized (lock) {
            return settled && rejected;
        }
    }

    /**
     * Read without the lock; it is null until the future settles.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
