/*
 * Checks that AnalyticsBridge answers each query from the measurement service it wraps: the app
 * id, event ids starting at 1, the user property limit, and user properties filtered by value
 * type.
 */
package app.analytics;

import static org.junit.Assert.*;

import android.app.Application;

import com.google.android.gms.internal.measurement.MeasurementService;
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
        MeasurementService service = new MeasurementService("1:42:android:f00d");
        service.maxUserProperties = 10;
        service.userProperties.putInt("count", 3);
        service.userProperties.putLong("visits", 4L);
        AnalyticsBridge bridge = new AnalyticsBridge(service);
        assertEquals("1:42:android:f00d", bridge.getGmpAppId());
        assertEquals(1L, bridge.generateEventId());
        assertEquals(10, bridge.getMaxUserProperties("app"));
        // only double, long and string values come back
        bridge.setUserId("u1");
        // count was stored as an int, so it is dropped, while the user id set just before appears
        // under _id together with the long visits.
        assertEquals(Map.of("_id", "u1", "visits", 4L), bridge.getUserProperties("app", "app", true));
    }
}
