package m.lottegfr.kway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.push.PushApiServer;
import stubs.shop.ShopApiServer;

/**
 * What the tests and the launch example share: the stand-ins in stubs/server, started once per
 * test JVM, with the app's settings (system properties) pointed at them before the app reads them.
 */
public final class Hosts {
    public static PushApiServer pms;
    public static ShopApiServer shop;

    private Hosts() {}

    /** Call from @BeforeClass: the application is created after it, for each test. */
    public static synchronized void start() throws IOException {
        if (pms != null) return;
        int pmsPort = freePort();
        int shopPort = freePort();
        System.setProperty("pms.server_url", "http://127.0.0.1:" + pmsPort + "/");
        System.setProperty("shop.api_url", "http://127.0.0.1:" + shopPort);
        pms = new PushApiServer().start(pmsPort);
        shop = ShopApiServer.start(shopPort);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Begins behind the installer and root checks, by the test's own calls. */
    public static void behindChecks() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "dev-keys");
    }

    /** Runs the main looper (Volley and loopj answer on it) until the condition holds, 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Lets the app's delayed main-thread work (splash, setup runnables) run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
