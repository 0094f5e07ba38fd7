/*
 * Runs the app against the local hosts that Hosts starts and checks the MQTT path end to end.
 * Before each test it waits for registration to finish and turns private push on over tcp. The
 * first test sends an empty push and waits for the app to subscribe with its user id as both
 * client id and topic. It then publishes two messages, expects two notifications, and runs
 * MqttService with a dark screen to check its wake locks are released after 30 seconds even after
 * a second start. The second test points the client at a closed port and expects the connect
 * failure in the log.
 */
package app.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.activity.PrefsUtil;

import com.valtarel.sdk.push.PushReceiver;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import m.lottegfr.kway.Hosts;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MqttStartReceiverTest {
    private Application app;

    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    /** A registered device with private push on (tcp), no quiet hours; no MQTT connection yet. */
    @Before
    public void privatePushOn() {
        app = RuntimeEnvironment.getApplication();
        // Waits until the stored status reports completion, so the settings below are not written
        // while the app's own start-up is still running.
        assertTrue(Hosts.waitFor(() -> "zalreren_complete".equals(PrefsUtil.getString(app, "zalreren_status"))));
        PrefsUtil.putString(app, "mqtt_flag", "Y");
        PrefsUtil.putString(app, "private_flag", "Y");
        PrefsUtil.putString(app, "private_protocol", "T");
        PrefsUtil.putString(app, "etq_start", "0000");
        PrefsUtil.putString(app, "etq_end", "0000");
    }

    @Test
    public void pushWithoutFieldsConnectsAndPublishedMessagesBecomeNotifications() throws Exception {
        String user = PrefsUtil.getString(app, "app_user_id");
        // The broker's thread adds to this list while the wait loop reads it, hence a thread-safe
        // list.
        List<String> subscribed = new CopyOnWriteArrayList<>();
        AbstractInterceptHandler watcher = new AbstractInterceptHandler() {
            public String getID() { return "MqttStartReceiverTest"; }
            public void onSessionLoopError(Throwable error) {}
            // Records client id and topic together, so the check below needs both to equal the
            // user id.
            public void onSubscribe(InterceptSubscribeMessage m) { subscribed.add(m.getClientID() + " " + m.getTopicFilter()); }
        };
        Hosts.mqtt.addInterceptHandler(watcher);
        // A push without msgId/title/message/type makes PushReceiver send MQTT.FORCE_START.
        app.sendBroadcast(new Intent(app, PushReceiver.class).setAction("com.google.android.fcm.intent.RECEIVE")
                .putExtra("org.mosquitto.android.mqtt.MSG", "{}"));
        assertTrue(Hosts.waitFor(() -> subscribed.contains(user + " " + user)));
        // Removed so the shared broker stops calling into this test's list.
        Hosts.mqtt.removeInterceptHandler(watcher);

        // A second client with in-memory persistence, so publishing writes no files.
        MqttClient publisher = new MqttClient(System.getProperty("pms.mqtt_server_url_tcp"), "test-publisher", new MemoryPersistence());
        publisher.connect();
        // QoS 1 and not retained, on the topic the app subscribed to.
        publisher.publish(user, "{\"i\":\"q1\",\"notiTitle\":\"Sale\",\"notiMsg\":\"Half price\",\"t\":\"T\"}".getBytes("UTF-8"), 1, false);
        publisher.publish(user, "{\"i\":\"q2\",\"notiTitle\":\"Restock\",\"notiMsg\":\"Back in stock\",\"t\":\"T\"}".getBytes("UTF-8"), 1, false);
        publisher.disconnect();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Hosts.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2));
        // A sorted set, because the two notifications may be posted in either order.
        Set<String> shown = new TreeSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // TreeSet sorts the strings, so Restock comes before Sale whatever the posting order.
        assertEquals("[Restock: Back in stock, Sale: Half price]", shown.toString());

        // The receiver starts MqttService, which wakes a dark screen.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("MQTT.FORCE_START", service.getStringExtra("intentAction"));
        // The screen is reported as not interactive, so the service takes a wake lock when it
        // starts.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ServiceController<MqttService> running = Robolectric.buildService(MqttService.class, service).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // A second start within the 30 s: no lock is held once they are over.
        running.startCommand(0, 2);
        // Moves the shared clock past 30 s, so the scheduled releases run.
        Hosts.advance(30000);
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void forceStartWithNoBrokerLogsTheFailure() throws Exception {
        int closed;
        // Binds a loopback port and closes it at once, leaving a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        PrefsUtil.putString(app, "mqtt_server_tcp_url", "tcp://127.0.0.1:" + closed);
        // Sent straight to MqttStartReceiver, without going through PushReceiver.
        app.sendBroadcast(new Intent(app, MqttStartReceiver.class).setAction("MQTT.FORCE_START"));
        // The connect error must be logged under the APMS tag, and the client must stay
        // disconnected afterwards.
        assertTrue(Hosts.waitFor(() -> ShadowLog.getLogsForTag("APMS").stream()
                .anyMatch(item -> item.msg.contains("[[ connect ]] [32103] Unable to connect to server"))));
        assertFalse(MqttManager.connection.client.isConnected());
    }
}
