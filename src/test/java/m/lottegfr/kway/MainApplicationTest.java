package m.lottegfr.kway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.activity.l_2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.push.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    /** Start: the SDK settings are stored and the device is registered at the push server with its Firebase token. */
    @Test
    public void startStoresSdkSettingsAndRegistersDevice() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertEquals(Hosts.pms.url(), l_2.b(app, "server_url"));
        assertEquals("receiver.ClickReceiver", l_2.b(app, "noti_receiver_class"));

        assertTrue(Hosts.waitFor(() -> !l_2.b(app, "app_user_id").isEmpty()));
        PushApiServer.Device device = Hosts.pms.device(l_2.b(app, "app_user_id"));
        assertEquals(l_2.b(app, "unique_id"), device.uuid);
        assertEquals(device.encKey, l_2.b(app, "enc_key"));
        assertEquals(l_2.b(app, "registration_id"), device.pushToken);
        assertFalse(device.pushToken.isEmpty() || "noToken".equals(device.pushToken));
        assertEquals("zalreren_complete", app.getSharedPreferences("pref_pms", 0).getString("pref_zalreren_status", ""));
    }
}
