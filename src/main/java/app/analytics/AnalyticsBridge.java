/*
 * Adapts the AnalyticsApi calls onto a MeasurementService by wrapping each call's arguments,
 * together with the service, in a task object and passing it to service.execute. Getters also
 * create a fresh BundleReceiver, hand it to the task, and then wait on it with a fixed timeout
 * argument before unpacking the answer. Setters, clearing and logEvent return right after execute
 * without waiting. Missing answers are replaced by defaults for the limit, list, map and event id,
 * but the three String getters return whatever awaitString yields. The only mutable state touched
 * here is the fallbackEventIdCount field on the service.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.AppInstanceIdOrDefaultsTask;
import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.internal.measurement.ClearConditionalUserPropertyTask;
import com.google.android.gms.internal.measurement.GenerateEventIdTask;
import com.google.android.gms.internal.measurement.GetConditionalUserPropertiesTask;
import com.google.android.gms.internal.measurement.GetCurrentScreenClassTask;
import com.google.android.gms.internal.measurement.GetCurrentScreenNameTask;
import com.google.android.gms.internal.measurement.GetGmpAppIdTask;
import com.google.android.gms.internal.measurement.GetMaxUserPropertiesTask;
import com.google.android.gms.internal.measurement.GetUserPropertiesTask;
import com.google.android.gms.internal.measurement.LogEventTask;
import com.google.android.gms.internal.measurement.MeasurementService;
import com.google.android.gms.internal.measurement.SetConditionalUserPropertyTask;
import com.google.android.gms.internal.measurement.SetUserIdTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import measurement.AnalyticsApi;

/**
 * Every method calls service.getClass() first, so a null service throws NullPointerException
 * before anything is passed to service.execute.
 */
public final class AnalyticsBridge implements AnalyticsApi {
    /**
     * Held for the bridge's whole life, and every call routes through this one service, so bridges
     * built on the same service also share its fallback counter.
     */
    public final MeasurementService service;

    public AnalyticsBridge(MeasurementService service) {
        this.service = service;
    }

    @Override
    public final String getGmpAppId() {
        MeasurementService service = this.service;
        service.getClass();
        // A new receiver per call keeps one call's answer separate from any other call's answer.
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GetGmpAppIdTask(service, receiver));
        return receiver.awaitString(500L);
    }

    @Override
    public final int getMaxUserProperties(String appId) {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GetMaxUserPropertiesTask(service, appId, receiver));
        // A null result, or one that resultOf does not return as an Integer, yields 25.
        Integer limit = (Integer) BundleReceiver.resultOf(receiver.awaitAnswer(10000L), Integer.class);
        return limit == null ? 25 : limit.intValue();
    }

    @Override
    public final List getConditionalUserProperties(String origin, String name) {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GetConditionalUserPropertiesTask(service, origin, name, receiver));
        List properties = (List) BundleReceiver.resultOf(receiver.awaitAnswer(5000L), List.class);
        List result = properties;
        // A missing answer becomes Collections.emptyList(), which is immutable, so callers must
        // copy the result before adding elements to it.
        if (properties == null) {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public final long generateEventId() {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GenerateEventIdTask(service, receiver));
        // This lookup passes 500L to awaitAnswer, while the list and map lookups pass 5000L and the
        // property limit passes 10000L.
        Long value = (Long) BundleReceiver.resultOf(receiver.awaitAnswer(500L), Long.class);

        long eventId;
        if (value == null) {
            // When no id comes back, the result is a random long seeded from nanoTime XOR
            // currentTimeMillis plus the incremented field fallbackEventIdCount. The sum may silently
            // wrap past Long.MAX_VALUE.
            eventId = (new Random(System.nanoTime() ^ System.currentTimeMillis())).nextLong();
            // The counter is on the service, not on this bridge, so it keeps growing across calls:
            // with a counter of 4 before the call it becomes 5, and 5 is added to the random
            // value.
            ++service.fallbackEventIdCount;
            eventId += service.fallbackEventIdCount;
        } else {
            eventId = value.longValue();
        }

        return eventId;
    }

    @Override
    public final void clearConditionalUserProperty(String name) {
        MeasurementService service = this.service;
        service.getClass();
        // No receiver is created, so the call returns without any answer from the task.
        service.execute(new ClearConditionalUserPropertyTask(service, name));
    }

    @Override
    public final String getCurrentScreenName() {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GetCurrentScreenNameTask(service, receiver));
        return receiver.awaitString(500L);
    }

    @Override
    public final String getAppInstanceId() {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        // The trailing 1 here, and the 0 in setDefaultEventParameters, are the only difference
        // between the two AppInstanceIdOrDefaultsTask calls.
        service.execute(new AppInstanceIdOrDefaultsTask(service, receiver, 1));
        // 50L is the shortest wait passed in this class, a tenth of what the other String getters
        // pass.
        return receiver.awaitString(50L);
    }

    @Override
    public final void setConditionalUserProperty(String origin, String name, Bundle bundle) {
        MeasurementService service = this.service;
        service.getClass();
        service.execute(new SetConditionalUserPropertyTask(service, origin, name, bundle));
    }

    @Override
    public final void setUserId(String userId) {
        MeasurementService service = this.service;
        service.getClass();
        service.execute(new SetUserIdTask(service, userId));
    }

    @Override
    public final Map getUserProperties(String appId, String origin, boolean includeInternal) {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GetUserPropertiesTask(service, appId, origin, includeInternal, receiver));
        // A null bundle is treated the same as an empty one and gives Collections.emptyMap().
        Bundle bundle = receiver.awaitAnswer(5000L);
        Object result;
        if (bundle != null && bundle.size() != 0) {
            // Sized from the bundle so copying does not need to grow the map, and each key is read
            // as a String.
            result = new HashMap(bundle.size());
            Iterator iterator = bundle.keySet().iterator();

            // Only double, long and string values are copied
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = bundle.get(key);
                // Example: a bundle {a=1L, b=true, c="x"} yields the map {a=1L, c="x"}, because
                // the Boolean is dropped, as an Integer or a nested Bundle would be.
                if (value instanceof Double || value instanceof Long || value instanceof String) {
                    ((Map) result).put(key, value);
                }
            }
        } else {
            // This empty map is immutable, whereas a non-empty result is a modifiable HashMap.
            result = Collections.emptyMap();
        }

        return (Map) result;
    }

    @Override
    public final String getCurrentScreenClass() {
        MeasurementService service = this.service;
        service.getClass();
        BundleReceiver receiver = new BundleReceiver();
        service.execute(new GetCurrentScreenClassTask(service, receiver));
        return receiver.awaitString(500L);
    }

    @Override
    public final void setDefaultEventParameters(Bundle bundle) {
        MeasurementService service = this.service;
        service.getClass();
        // Passes the bundle where getAppInstanceId passes a receiver, and nothing is waited on.
        service.execute(new AppInstanceIdOrDefaultsTask(service, bundle, 0));
    }

    @Override
    public final void logEvent(String origin, String name, Bundle bundle) {
        MeasurementService service = this.service;
        service.getClass();
        // Returns without waiting, like the other writers, and origin, name and bundle go to the
        // task unchanged.
        service.execute(new LogEventTask(service, origin, name, bundle));
    }
}
