package app.analytics;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.b2_2;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsBridgeTest {
    @Test
    public void returnsWhatItsServiceAnswers() {
        b2_2 service = new b2_2("1:42:android:f00d");
        AnalyticsBridge bridge = new AnalyticsBridge(service);
        assertEquals("1:42:android:f00d", bridge.getGmpAppId());
        assertEquals(1L, bridge.generateEventId());
        service.maxUserProperties = 10;
        assertEquals(10, bridge.getMaxUserProperties("app"));

        // only double, long and string values come back, internal ones only when asked for
        bridge.setUserId("u1");
        assertTrue(bridge.getUserProperties("app", "app", false).isEmpty());
        service.userProperties.putInt("count", 3);
        service.userProperties.putLong("visits", 4L);
        assertEquals(Map.of("_id", "u1", "visits", 4L), bridge.getUserProperties("app", "app", true));

        Bundle property = new Bundle();
        property.putString("value", "gold");
        bridge.setConditionalUserProperty("app", "tier", property);
        assertEquals("gold", ((Bundle) bridge.getConditionalUserProperties("app", "ti").get(0)).getString("value"));
        bridge.clearConditionalUserProperty("tier");
        assertTrue(bridge.getConditionalUserProperties("app", null).isEmpty());
    }
}
