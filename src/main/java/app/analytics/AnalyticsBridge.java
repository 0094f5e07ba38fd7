package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.b2_2;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.j1_2;
import com.google.android.gms.internal.measurement.l1_2;
import com.google.android.gms.internal.measurement.m1_2;
import com.google.android.gms.internal.measurement.n1_2;
import com.google.android.gms.internal.measurement.o1_2;
import com.google.android.gms.internal.measurement.p0_2;
import com.google.android.gms.internal.measurement.p1_2;
import com.google.android.gms.internal.measurement.s1_2;
import com.google.android.gms.internal.measurement.t1_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import measurement.AnalyticsApi;

/**
 * Every method calls service.getClass() first, so a null service throws NullPointerException
 * before anything is passed to service.b.
 */
public final class AnalyticsBridge implements AnalyticsApi {
    public final b2_2 service;

    public AnalyticsBridge(b2_2 service) {
        this.service = service;
    }

    @Override
    public final String getGmpAppId() {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new o1_2(service, temp));
        return temp.h(500L);
    }

    @Override
    public final int getMaxUserProperties(String appId) {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new s1_2(service, appId, temp));
        // A null result, or one that D does not return as an Integer, yields 25.
        Integer id = (Integer) p0_2.D(temp.f(10000L), Integer.class);
        return id == null ? 25 : id.intValue();
    }

    @Override
    public final List getConditionalUserProperties(String origin, String name) {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new f1_2(service, origin, name, temp));
        // Never returns null; a missing result becomes an immutable empty list.
        List properties = (List) p0_2.D(temp.f(5000L), List.class);
        List result = properties;
        if (properties == null) {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public final long generateEventId() {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new m1_2(service, temp));
        // This lookup passes 500L to f, while the list and map lookups pass 5000L and the property
        // limit passes 10000L.
        Long value = (Long) p0_2.D(temp.f(500L), Long.class);

        long eventId;
        if (value == null) {
            // When no id comes back, the result is a random long seeded from nanoTime XOR
            // currentTimeMillis plus the incremented field c. The sum may silently wrap past
            // Long.MAX_VALUE.
            eventId = (new Random(System.nanoTime() ^ System.currentTimeMillis())).nextLong();
            ++service.c;
            eventId += service.c;
        } else {
            eventId = value.longValue();
        }

        return eventId;
    }

    @Override
    public final void clearConditionalUserProperty(String name) {
        b2_2 service = this.service;
        service.getClass();
        service.b(new j1_2(service, name));
    }

    @Override
    public final String getCurrentScreenName() {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new l1_2(service, temp));
        return temp.h(500L);
    }

    @Override
    public final String getAppInstanceId() {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        // The trailing 1 here, and the 0 in setDefaultEventParameters, are the only difference
        // between the two d1_2 calls.
        service.b(new d1_2(service, temp, 1));
        return temp.h(50L);
    }

    @Override
    public final void setConditionalUserProperty(String origin, String name, Bundle bundle) {
        b2_2 service = this.service;
        service.getClass();
        service.b(new t1_2(service, origin, name, bundle));
    }

    @Override
    public final void setUserId(String userId) {
        b2_2 service = this.service;
        service.getClass();
        service.b(new i1_2(service, userId));
    }

    @Override
    public final Map getUserProperties(String appId, String origin, boolean includeInternal) {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new p1_2(service, appId, origin, includeInternal, temp));
        Bundle bundle = temp.f(5000L);
        Object result;
        // A null or empty bundle gives Collections.emptyMap(), which rejects put. Otherwise the
        // result is a mutable HashMap sized to the bundle.
        if (bundle != null && bundle.size() != 0) {
            result = new HashMap(bundle.size());
            Iterator iterator = bundle.keySet().iterator();

            // Only double, long and string values are copied
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = bundle.get(key);
                // Values of any other type, including Integer and Boolean, are silently dropped,
                // so the map can hold fewer entries than the bundle.
                if (value instanceof Double || value instanceof Long || value instanceof String) {
                    ((Map) result).put(key, value);
                }
            }
        } else {
            result = Collections.emptyMap();
        }

        return (Map) result;
    }

    @Override
    public final String getCurrentScreenClass() {
        b2_2 service = this.service;
        service.getClass();
        p0_2 temp = new p0_2();
        service.b(new n1_2(service, temp));
        return temp.h(500L);
    }

    @Override
    public final void setDefaultEventParameters(Bundle bundle) {
        b2_2 service = this.service;
        service.getClass();
        service.b(new d1_2(service, bundle, 0));
    }

    @Override
    public final void logEvent(String origin, String name, Bundle bundle) {
        b2_2 service = this.service;
        service.getClass();
        service.b(new e1_2(service, origin, name, bundle));
    }
}
