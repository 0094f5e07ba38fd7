package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that answers the most user properties an app
 * may set.
 */
public final class GetMaxUserPropertiesTask implements Runnable {
    private final MeasurementService service;
    private final BundleReceiver receiver;

    public GetMaxUserPropertiesTask(MeasurementService service, String appId,
            BundleReceiver receiver) {
        this.service = service;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // The service has one limit for every app id.
        Bundle answer = new Bundle();
        answer.putInt("r", service.maxUserProperties);
        receiver.deliver(answer);
    }
}
