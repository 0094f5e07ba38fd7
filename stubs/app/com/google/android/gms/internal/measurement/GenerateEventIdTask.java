package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that answers a new event id (one more than
 * the last).
 */
public final class GenerateEventIdTask implements Runnable {
    private final MeasurementService service;
    private final BundleReceiver receiver;

    public GenerateEventIdTask(MeasurementService service, BundleReceiver receiver) {
        this.service = service;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Bundle answer = new Bundle();
        answer.putLong("r", ++service.lastEventId);
        receiver.deliver(answer);
    }
}
