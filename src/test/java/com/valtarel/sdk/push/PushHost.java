/*
 * Test support for the push tests. start() brings up the shared servers from Hosts and a loopback
 * HTTP server whose replies come from the served map, and image() renders a PNG into that map and
 * returns its URL. push() and pushFrom() build an FCM data bundle and hand it straight to a newly
 * created FCMPushService. app() must run after the application exists and before any push, because
 * it waits for registration and clears quiet hours. Both the pushes and await() drain the main
 * looper, where Volley and the image loader post their answers.
 */
package com.valtarel.sdk.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import androidx.activity.PrefsUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import m.lottegfr.kway.Hosts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the push tests share: an image host on 127.0.0.1 (PNGs made with Bitmap.compress), FCM
 * delivering a data message to FCMPushService as the host does, and waiting for Volley's answers.
 */
public final class PushHost {
    /**
     * Created once per JVM by start() and null until then, so url() and image() both need start()
     * to have run first.
     */
    private static HttpServer images;
    /**
     * Keyed by request path with a leading slash, e.g. "/picture.png". It is a concurrent map
     * because the HTTP server reads it on its own threads while tests write it.
     */
    private static final Map<String, byte[]> served = new ConcurrentHashMap<>();

    private PushHost() {}

    /** Call from @BeforeClass. Any path not served by image() answers 404. */
    public static synchronized void start() throws IOException {
        Hosts.start();
        // Hosts.start() runs on every call because it guards itself, but the image server is only
        // created on the first call.
        if (images != null) return;
        // Port 0 lets the system choose a free port, and url() reads the chosen port back from
        // getAddress().
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A 404 sends the 9 bytes of "not found", so the declared length matches the body that
            // is written next.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : 9);
            exchange.getResponseBody().write(body != null ? body : "not found".getBytes());
            // Closing the exchange ends the response; without it the client would wait for more
            // body.
            exchange.close();
        });
        images.start();
    }

    public static String url(String name) {
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/" + name;
    }

    /** Serves a one-colour PNG of the given size under the name and gives its URL. */
    public static String image(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        served.put("/" + name, png.toByteArray());
        return url(name);
    }

    /**
     * The started app once registered, with the device's quiet hours set to none at the push server
     * stand-in and in the app (unset they are 21:00-08:00 by the clock; other tests may leave some
     * at the stand-in, which its answers write into the app).
     */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets all three flags to Y and quiet hours to 0000-0000 for this device at the push
        // server, keyed by the app's unique_id. Later settings answers would otherwise write the
        // server's old quiet hours back into the app.
        Hosts.pms.setDeviceSettings(PrefsUtil.getString(app, "unique_id"), "Y", "Y", "Y", "0000", "0000");
        // app_user_id is stored when the push server's registration answer is handled on the main
        // looper, so this returns only after registration has finished.
        Hosts.waitFor(() -> !PrefsUtil.getString(app, "app_user_id").isEmpty());
        // The same hours are also written locally, because the server's answer may not have
        // reached the app yet.
        PrefsUtil.putString(app, "etq_start", "0000");
        PrefsUtil.putString(app, "etq_end", "0000");
        return app;
    }

    public static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a text push (type "T") with more key, value pairs from the sender id the app configured. */
    public static void push(String msgId, String title, String text, String... more) {
        // Uses the sender id the app stored, so the service accepts the push; pushFrom with any
        // other id exercises the rejection path.
        pushFrom(PrefsUtil.getString(RuntimeEnvironment.getApplication(), "gcm_project_id"), msgId, title, text, more);
    }

    public static void pushFrom(String sender, String msgId, String title, String text, String... more) {
        Bundle bundle = new Bundle();
        bundle.putString("from", sender);
        bundle.putString("i", msgId);
        bundle.putString("notiTitle", title);
        bundle.putString("notiMsg", text);
        bundle.putString("t", "T");
        // more is read in key, value pairs. An odd length makes more[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < more.length; i += 2) bundle.putString(more[i], more[i + 1]);
        // onMessageReceived is called directly on a service built by Robolectric, so Firebase's
        // own delivery is never involved.
        Robolectric.buildService(FCMPushService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Idling runs whatever the service posted to the main looper, so a push without images has
        // been shown by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and its clock (ImageLoader batches answers by 100 ms) until the condition holds. */
    public static boolean await(BooleanSupplier condition) {
        return Hosts.waitFor(() -> {
            // Each poll moves the looper clock 100 ms so the image loader's batched answers are
            // released. waitFor still caps the whole wait at 10 s of real time.
            Hosts.advance(100);
            return condition.getAsBoolean();
        });
    }
}
