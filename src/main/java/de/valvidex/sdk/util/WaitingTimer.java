/*
 * Counts down one delay on a main-looper Handler. The fields remainingMs, startedAt and running
 * are shared by schedule, pause, resume and the posted runnable, so the countdown can stop and
 * continue without losing time already spent.
 */
package de.valvidex.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread that can be paused and resumed: the listener hears once the
 * scheduled time has run while not paused.
 */
public class WaitingTimer {

    public interface TimeoutListener {
        void onWaitComplete();
    }

    private final TimeoutListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps one Runnable instance so that removeCallbacks can find and remove the run that was
     * posted.
     */
    private final Runnable fire = this::onTimeout;
    private long remainingMs;
    private long startedAt;
    private boolean running;

    public WaitingTimer(TimeoutListener listener) {
        this.listener = listener;
    }

    public void schedule(int delayMs) {
        handler.removeCallbacks(fire);
        remainingMs = delayMs;
        start();
    }

    public void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(fire);
        // Example: after schedule(5000) and a pause 2000 ms later, 3000 ms remain. If the result
        // reaches 0, resume does not post again.
        remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - startedAt));
        running = false;
    }

    public void resume() {
        if (!running && remainingMs > 0) {
            start();
        }
    }

    private void start() {
        startedAt = SystemClock.uptimeMillis();
        running = true;
        handler.postDelayed(fire, remainingMs);
    }

    private void onTimeout() {
        // Clears the state before calling the listener, so the listener may call schedule again.
        running = false;
        remainingMs = 0;
        listener.onWaitComplete();
    }
}
