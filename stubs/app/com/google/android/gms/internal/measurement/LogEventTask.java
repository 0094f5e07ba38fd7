package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that logs an event: it records origin, name
 * and the parameters (the default event parameters overlaid with the event's own).
 */
public final class LogEventTask implements Runnable {
    private final MeasurementService service;
    private final String origin;
    private final String name;
    private final Bundle bundle;

    public LogEventTask(MeasurementService service, String origin, String name, Bundle bundle) {
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        Bundle params = new Bundle();
        if (service.defaultEventParameters != null) {
            params.putAll(service.defaultEventParameters);
        }
        if (bundle != null) {
            params.putAll(bundle);
        }
        Bundle event = new Bundle();
        event.putString("origin", origin);
        event.putString("name", name);
        event.putBundle("params", params);
        service.events.add(event);
    }
}
