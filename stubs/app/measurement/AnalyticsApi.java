package measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play-services measurement SDK: the measurement API that
 * app.analytics.AnalyticsBridge implements. The real SDK can't be had here; only the members the
 * bridge implements exist.
 */
public interface AnalyticsApi {
    String getGmpAppId();

    int getMaxUserProperties(String appId);

    List getConditionalUserProperties(String origin, String name);

    long generateEventId();

    void clearConditionalUserProperty(String name);

    String getCurrentScreenName();

    String getAppInstanceId();

    void setConditionalUserProperty(String origin, String name, Bundle bundle);

    void setUserId(String userId);

    Map getUserProperties(String appId, String origin, boolean includeInternal);

    String getCurrentScreenClass();

    void setDefaultEventParameters(Bundle bundle);

    void logEvent(String origin, String name, Bundle bundle);
}
