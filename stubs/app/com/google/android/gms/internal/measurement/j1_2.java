package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.Iterator;

/**
 * Stand-in for the Play-services measurement SDK: task that removes every conditional user property
 * of the given name.
 */
public final class j1_2 implements Runnable {
    private final b2_2 service;
    private final String name;

    public j1_2(b2_2 service, String name) {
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
