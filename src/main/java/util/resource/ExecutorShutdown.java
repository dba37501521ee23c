/*
 * Shuts an executor down and blocks until it terminates, switching to shutdownNow once if the
 * waiting thread is interrupted.
 */
package util.resource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorShutdown {

    public static void shutdownAndAwait(ExecutorService pool) {
        // The common pool is skipped because shutdown does not stop it, so the wait would never
        // finish.
        if (pool != ForkJoinPool.commonPool()) {
            boolean interrupted = false;
            boolean terminated = pool.isTerminated();
            if (!terminated) {
                pool.shutdown();
                while (!terminated) {
                    try {
                        terminated = pool.awaitTermination(1, TimeUnit.DAYS);
                    } catch (InterruptedException ex) {
                        if (!interrupted) {
                            pool.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                // The interrupt swallowed in the loop is restored for the caller.
                if (interrupted) Thread.currentThread().interrupt();
            }
        }
    }

}
