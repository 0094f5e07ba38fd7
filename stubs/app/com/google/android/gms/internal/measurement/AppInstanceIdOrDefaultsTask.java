package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the Play-services measurement SDK: task of two operations chosen by op: 1 answers
 * the app instance id to the receiver given as arg; 0 keeps the Bundle given as arg (a copy; null
 * clears them) as the default event parameters.
 */
public final class AppInstanceIdOrDefaultsTask implements Runnable {
    private final MeasurementService service;
    private final Object arg;
    private final int op;

    public AppInstanceIdOrDefaultsTask(MeasurementService service, Object arg, int op) {
        this.service = service;
        this.arg = arg;
        this.op = op;
    }

    @Override
    public void run() {
        if (op == 1) {
            Bundle answer = new Bundle();
            answer.putString("r", service.appInstanceId);
            ((BundleReceiver) arg).deliver(answer);
        } else {
            service.defaultEventParameters = arg == null ? null : new Bundle((Bundle) arg);
        }
    }
}
