/*
 * Posts each task to a main-looper handler, so it runs later on the main thread.
 */
package concurrent.executor;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor implements TaskExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
