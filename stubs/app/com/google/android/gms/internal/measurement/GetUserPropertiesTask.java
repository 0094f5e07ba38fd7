package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that answers the user properties as a Bundle
 * of name to value; internal ones (names starting with "_") only when includeInternal.
 */
public final class GetUserPropertiesTask implements Runnable {
    private final MeasurementService service;
    private final boolean includeInternal;
    private final BundleReceiver receiver;

    public GetUserPropertiesTask(MeasurementService service, String appId, String origin,
            boolean includeInternal, BundleReceiver receiver) {
        this.service = service;
        this.includeInternal = includeInternal;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Bundle answer = new Bundle(service.userProperties);
        if (!includeInternal) {
            for (String key : service.userProperties.keySet()) {
                if (key.startsWith("_")) {
                    answer.remove(key);
                }
            }
        }
        receiver.deliver(answer);
    }
}
