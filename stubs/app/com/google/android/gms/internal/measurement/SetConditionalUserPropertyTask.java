package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.Iterator;

/**
 * Stand-in for the Play-services measurement SDK: task that sets a conditional user property: a
 * copy of the bundle, marked with origin and name, replaces the one of the same origin and name.
 */
public final class SetConditionalUserPropertyTask implements Runnable {
    private final MeasurementService service;
    private final String origin;
    private final String name;
    private final Bundle bundle;

    public SetConditionalUserPropertyTask(MeasurementService service, String origin, String name,
            Bundle bundle) {
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        Bundle property = bundle == null ? new Bundle() : new Bundle(bundle);
        property.putString("origin", origin);
        property.putString("name", name);
        Iterator<Bundle> it = service.conditionalUserProperties.iterator();
        while (it.hasNext()) {
            Bundle old = it.next();
            if (String.valueOf(origin).equals(String.valueOf(old.getString("origin")))
                    && String.valueOf(name).equals(String.valueOf(old.getString("name")))) {
                it.remove();
            }
        }
        service.conditionalUserProperties.add(property);
    }
}
