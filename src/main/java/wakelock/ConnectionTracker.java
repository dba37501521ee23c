/*
 * Holds one lazily created shared instance that binds to services. It refuses to bind when the
 * target component's package is reported stopped. Unbinding is passed straight to the context.
 */
package wakelock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import device.PackageStateUtils;

import java.util.Collections;
import java.util.List;

public class ConnectionTracker {
    private static final Object lock = new Object();

    private static volatile ConnectionTracker instance = null;

    private final List<String> connections = Collections.emptyList();

    private final List<String> pendingConnections = connections;
    private final List<String> activeConnections = pendingConnections;
    private final List<String> boundConnections = activeConnections;

    private ConnectionTracker() {}

    public static ConnectionTracker getInstance() {
        // The volatile field lets this unlocked read skip the lock once the instance exists. The
        // second check under the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int i) {
        return bindIfNotStopped(context, context.getClass().getName(), intent, serviceConnection, i);
    }

    public void unbindService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    public final boolean bindIfNotStopped(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i) {
        ComponentName component = intent.getComponent();
        // An intent without an explicit component skips the stopped-package check and goes
        // straight to bindService.
        if ((component == null ? false : PackageStateUtils.isPackageStopped(context, component.getPackageName()))) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            // Returns false without binding, the same value Context.bindService gives when it
            // cannot bind.
            return false;
        }
        return context.bindService(intent, serviceConnection, i);
    }
}
