/*
 * Checks the first start of the application: MainApplication.getInstance() returns the Robolectric
 * application, and the SDK settings in PrefsUtil point at the push server. Once registration is
 * answered, the push server's device record must match the stored unique_id, enc_key and
 * registration_id, and the zalreren status must read complete.
 */
package m.lottegfr.kway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.activity.PrefsUtil;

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
        assertEquals(Hosts.pms.url(), PrefsUtil.getString(app, "server_url"));
        assertEquals("receiver.ClickReceiver", PrefsUtil.getString(app, "noti_receiver_class"));

        // Registration is asynchronous: app_user_id appears only once the push server's answer is
        // handled on the main looper, and assertTrue fails if that takes longer than waitFor's 10
        // s.
        assertTrue(Hosts.waitFor(() -> !PrefsUtil.getString(app, "app_user_id").isEmpty()));
        PushApiServer.Device device = Hosts.pms.device(PrefsUtil.getString(app, "app_user_id"));
        assertEquals(PrefsUtil.getString(app, "unique_id"), device.uuid);
        assertEquals(device.encKey, PrefsUtil.getString(app, "enc_key"));
        assertEquals(PrefsUtil.getString(app, "registration_id"), device.pushToken);
        // The token sent at registration must be neither empty nor the literal noToken.
        assertFalse(device.pushToken.isEmpty() || "noToken".equals(device.pushToken));
        assertEquals("zalreren_complete", app.getSharedPreferences("pref_pms", 0).getString("pref_zalreren_status", ""));
    }
}
