package util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits on latches with a time limit.
 */
public final class Timeouts {
    private Timeouts() {
    }

    /**
     * True when the latch opened within timeoutMs; an interrupt counts as a timeout.
     */
    public static boolean await(CountDownLatch latch, long timeoutMs) {
        try {
            return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
