package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that answers the service's GMP app id.
 */
public final class GetGmpAppIdTask implements Runnable {
    private final MeasurementService service;
    private final BundleReceiver receiver;

    public GetGmpAppIdTask(MeasurementService service, BundleReceiver receiver) {
        this.service = service;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Bundle answer = new Bundle();
        answer.putString("r", service.gmpAppId);
        receiver.deliver(answer);
    }
}
