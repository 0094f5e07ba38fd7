package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task that answers the current screen name.
 */
public final class l1_2 implements Runnable {
    private final b2_2 service;
    private final p0_2 receiver;

    public l1_2(b2_2 service, p0_2 receiver) {
        this.service = service;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Bundle answer = new Bundle();
        answer.putString("r", service.currentScreenName);
        receiver.a(answer);
    }
}
