package de.valvidex.sdk.util;

import android.os.Binder;

/** Binder of {@link IDnowForegroundService}: hands out the running service. */
public class ForegroundServiceBinder extends Binder {
    private final IDnowForegroundService service;

    public ForegroundServiceBinder(IDnowForegroundService service) {
        this.service = service;
    }

    public IDnowForegroundService getService() {
        return service;
    }
}
