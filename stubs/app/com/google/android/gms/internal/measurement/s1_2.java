package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that answers the most user properties an app
 * may set.
 */
public final class s1_2 implements Runnable {
    private final b2_2 service;
    private final p0_2 receiver;

    public s1_2(b2_2 service, String appId, p0_2 receiver) {
        this.service = service;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // The service has one limit for every app id.
        Bundle answer = new Bundle();
        answer.putInt("r", service.maxUserProperties);
        receiver.a(answer);
    }
}
