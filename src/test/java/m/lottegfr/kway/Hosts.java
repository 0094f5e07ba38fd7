/*
 * Shared servers for all Robolectric tests. start() picks three loopback ports, writes them into
 * the system properties the app reads at start-up, and then starts the push API server, the shop
 * API server and an in-memory MQTT broker. Because the properties are set here, start() must run
 * in @BeforeClass before any application is created. The waiting helpers all idle the main looper,
 * where network answers are delivered: waitFor, settle and registered poll in real time, while
 * advance moves the looper clock.
 */
package m.lottegfr.kway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.push.PushApiServer;
import stubs.shop.ShopApiServer;

/**
 * What the tests and the launch example share: the stand-ins in stubs/server and the MQTT broker,
 * started once per test JVM, with the app's settings (system properties) pointed at them before
 * the app reads them.
 */
public final class Hosts {
    /**
     * Null until start() runs; that null is also the guard that makes later start() calls return
     * at once.
     */
    public static PushApiServer pms;
    public static ShopApiServer shop;
    /** The MQTT broker (moquette, in memory) at pms.mqtt_server_url_tcp. */
    public static Server mqtt;

    private Hosts() {}

    /** Call from @BeforeClass: the application is created after it, for each test. */
    public static synchronized void start() throws IOException {
        if (pms != null) return;
        // Each port is found by opening and closing a socket on port 0, and the servers bind to it
        // afterwards.
        int pmsPort = freePort();
        int shopPort = freePort();
        int mqttPort = freePort();
        // The pms URL ends with a slash and the shop URL does not. MainApplicationTest compares
        // server_url with pms.url().
        System.setProperty("pms.server_url", "http://127.0.0.1:" + pmsPort + "/");
        System.setProperty("shop.api_url", "http://127.0.0.1:" + shopPort);
        System.setProperty("pms.mqtt_server_url_tcp", "tcp://127.0.0.1:" + mqttPort);
        pms = new PushApiServer().start(pmsPort);
        shop = ShopApiServer.start(shopPort);
        Properties broker = new Properties();
        broker.setProperty("host", "127.0.0.1");
        broker.setProperty("port", String.valueOf(mqttPort));
        // With persistence off, each JVM begins with an empty broker.
        broker.setProperty("persistence_enabled", "false");
        broker.setProperty("telemetry_enabled", "false");
        mqtt = new Server();
        mqtt.startServer(new MemoryConfig(broker));
    }

    private static int freePort() throws IOException {
        // Bound to loopback with a backlog of 1; try-with-resources closes the socket and frees
        // the port before the number is returned.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Begins behind the installer and root checks, by the test's own calls. */
    public static void behindChecks() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installer name recorded for the app's own package and the Build.TAGS value,
        // both of which the app's checks read.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "dev-keys");
    }

    /** Runs the main looper (Volley and loopj answer on it) until the condition holds, 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of real time, not looper time, because answers arrive from server
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                // The 20 ms sleep gives server and HTTP client threads time to post their answers
                // before the next drain.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false.
                return false;
            }
        }
        // One last drain and check after the deadline, so an answer that landed during the final
        // sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper until neither stand-in has been sent a request for 500 ms, so that what
     * an earlier test left in flight lands before a new screen can take it as its own.
     */
    public static void settle() {
        // quiet[0] holds the time the request count last changed and quiet[1] the count last seen;
        // -1 forces a record on the first poll. For example, counts of 3 at 0 ms and 4 at 200 ms,
        // then no change, end the wait at 700 ms. waitFor still caps it at 10 s.
        long[] quiet = {0, -1};
        waitFor(() -> {
            long seen = pms.requests().size() + shop.getInfoRequests().size();
            if (seen != quiet[1]) {
                quiet[0] = System.currentTimeMillis();
                quiet[1] = seen;
            }
            return System.currentTimeMillis() - quiet[0] >= 500;
        });
    }

    /**
     * Runs the main screen's +500 ms setup and waits until the device's registrations are answered:
     * the SDK blanks its key while one is pending, and refuses other calls until then.
     */
    public static void registered() {
        Application app = RuntimeEnvironment.getApplication();
        // Advancing 500 ms runs the main screen's setup, and enc_key becomes non-empty once the
        // registration answer is stored.
        advance(500);
        waitFor(() -> !androidx.activity.PrefsUtil.getString(app, "enc_key").isEmpty());
    }

    /** Lets the app's delayed main-thread work (splash, setup runnables) run. */
    public static void advance(long millis) {
        // idleFor moves the looper clock forward and runs tasks that fall due within it, without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
