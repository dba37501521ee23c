package handlers;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for CameraX's main-thread handler holder (CameraX is not served by the registry). */
public class HandlerProvider {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = Handler.createAsync(Looper.getMainLooper());
        }
        return handler;
    }
}
