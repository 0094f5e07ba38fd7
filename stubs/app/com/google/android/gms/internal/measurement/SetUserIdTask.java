package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the Play-services measurement SDK: task that sets the user id, kept as the internal
 * user property "_id" (null removes it).
 */
public final class SetUserIdTask implements Runnable {
    private final MeasurementService service;
    private final String userId;

    public SetUserIdTask(MeasurementService service, String userId) {
        this.service = service;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (userId == null) {
            service.userProperties.remove("_id");
        } else {
            service.userProperties.putString("_id", userId);
        }
    }
}
