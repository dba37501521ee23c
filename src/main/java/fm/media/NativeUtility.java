package fm.media;

import android.os.Handler;
import android.os.Looper;

public class NativeUtility {

    /**
     * Dispatch asynchronously.
     */
    public static void dispatchToMainThread(final Runnable action) {
        dispatchToMainThread(action, false);
    }

    /**
     * Dispatch to the main thread, optionally waiting for completion.
     * @param action lambda to dispatch to main thread
     * @param waitForCompletion whether to block until the action has run
     */
    public static void dispatchToMainThread(final Runnable action, boolean waitForCompletion) {
        /* If a completion signal is required, dispatch to the main thread, wait for it to complete, then forward the exception if any. */
        final Object block = new Object();
        final boolean[] done = new boolean[1];
        final boolean finalWaitForCompletionSignal = waitForCompletion;
        RunnableWithException actionWithCompletion = new RunnableWithException () {
            private Exception exception;
            public Exception getException() { return exception; }
            public void run() {
                try {
                    action.run();
                } catch (Exception ex) {
                    exception = ex;
                } if (!finalWaitForCompletionSignal) return;
                synchronized(block) {
                    done[0] = true;
                    block.notify();
                }
            }
        };
        /* Run the action on the main thread. */
        Looper mainLooper = Looper.getMainLooper();
        // Already on the main thread: posting and then waiting would block the main thread
        // forever, so the action runs inline. Its exception is always rethrown, even when the
        // caller asked not to wait.
        if (mainLooper.getThread() == Thread.currentThread()) {
            actionWithCompletion.run();
            waitForCompletion = true;
        }
        else {
            // The lock is held from post until wait() releases it. The action's
            // synchronized(block) therefore cannot notify before the wait starts.
            synchronized(block) {
                new Handler(mainLooper).post(actionWithCompletion);
                if (waitForCompletion) {
                    while (!done[0]) {
                        try {
                            block.wait();
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException(ex);
                        }
                    }
                }
            }
        }
        /* Forward any exception if required */
        if (waitForCompletion) {
            Exception exception = actionWithCompletion.getException();
            if (exception != null) {
                // Wrapped so checked exceptions can leave this method, which declares none.
                throw new RuntimeException(exception);
            }
        }
    }

    interface RunnableWithException extends Runnable { Exception getException(); }
}
