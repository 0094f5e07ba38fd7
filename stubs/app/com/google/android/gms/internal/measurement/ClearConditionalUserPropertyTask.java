package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.Iterator;

/**
 * Stand-in for the Play-services measurement SDK: task that removes every conditional user property
 * of the given name.
 */
public final class ClearConditionalUserPropertyTask implements Runnable {
    private final MeasurementService service;
    private final String name;

    public ClearConditionalUserPropertyTask(MeasurementService service, String name) {
        this.service = service;
        this.name = name;
    }

    @Override
    public void run() {
        Iterator<Bundle> it = service.conditionalUserProperties.iterator();
        while (it.hasNext()) {
            String propertyName = it.next().getString("name");
            if (name == null ? propertyName == null : name.equals(propertyName)) {
                it.remove();
            }
        }
    }
}
