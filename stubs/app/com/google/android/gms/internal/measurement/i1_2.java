package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the Play-services measurement SDK: task that sets the user id, kept as the internal
 * user property "_id" (null removes it).
 */
public final class i1_2 implements Runnable {
    private final b2_2 service;
    private final String userId;

    public i1_2(b2_2 service, String userId) {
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
