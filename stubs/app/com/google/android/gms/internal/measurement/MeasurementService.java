package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Play-services measurement SDK: the measurement client that
 * app.analytics.AnalyticsBridge hands its tasks to. The real SDK and its service can't be had
 * here, so this is a plain in-memory service: execute runs each task, in order, on one worker
 * thread, and the tasks (the *Task classes in this package) read and change the fields below. The
 * host sets the screen name and class; the app instance id is minted once, locally.
 */
public final class MeasurementService {
    /** Counter the bridge bumps when no event id comes back. */
    public int fallbackEventIdCount;

    public final String gmpAppId;
    public final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    public String currentScreenName;
    public String currentScreenClass;
    public int maxUserProperties = 25;
    public long lastEventId;
    /** Each entry: the property's parameters plus "origin" and "name". */
    public final List<Bundle> conditionalUserProperties = new ArrayList<>();
    /** Internal properties have names starting with "_" (setUserId stores "_id"). */
    public final Bundle userProperties = new Bundle();
    public Bundle defaultEventParameters;
    /** Each entry: "origin", "name" and "params" (the defaults overlaid with the event's own). */
    public final List<Bundle> events = new ArrayList<>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "measurement-worker");
        thread.setDaemon(true);
        return thread;
    });

    public MeasurementService(String gmpAppId) {
        this.gmpAppId = gmpAppId;
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }
}
