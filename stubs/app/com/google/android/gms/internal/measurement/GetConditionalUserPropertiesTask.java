package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play-services measurement SDK: task that answers the conditional user properties
 * of an origin whose names start with the given prefix (null matches all).
 */
public final class GetConditionalUserPropertiesTask implements Runnable {
    private final MeasurementService service;
    private final String origin;
    private final String name;
    private final BundleReceiver receiver;

    public GetConditionalUserPropertiesTask(MeasurementService service, String origin, String name,
            BundleReceiver receiver) {
        this.service = service;
        this.origin = origin;
        this.name = name;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        ArrayList<Bundle> found = new ArrayList<>();
        for (Bundle property : service.conditionalUserProperties) {
            String propertyName = property.getString("name");
            if ((origin == null || origin.equals(property.getString("origin")))
                    && (name == null || (propertyName != null && propertyName.startsWith(name)))) {
                found.add(new Bundle(property));
            }
        }
        Bundle answer = new Bundle();
        answer.putParcelableArrayList("r", found);
        receiver.deliver(answer);
    }
}
