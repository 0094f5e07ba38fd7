/*
 * Tests the work done when the home page finishes: stored push choices go to the push server and
 * the shop server, the shop answer's hashKey decides whether the app closes, and its version may
 * offer an update. syncedScreen launches, waits for registration, reports the page finish, then
 * waits for a new app-info request and a saved netVersion. resetShop puts back the shop's hashKey
 * and version after each test so the next one starts alike.
 */
package m.lottegfr.kway.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebViewClient;

import androidx.activity.PrefsUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import app.push.PushPrefs;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.R;
import stubs.push.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @After
    public void resetShop() {
        // A null hashKey is the state the first test runs in, and it closes the app.
        Hosts.shop.setHashKey(null);
        Hosts.shop.setVersion(System.getProperty("shop.stand_in.version", "1.0"));
    }

    /** The home page finishing sends the user's choices to both servers; no hashKey closes the app. */
    @Test
    public void finishedPageSendsChoicesToBothServersAndSavesAppInfo() {
        // Stored choices: push, message and night on, marketing off.
        PushPrefs.getInstance(app).editor.putString("pushYn", "Y").putString("msgPushYn", "Y")
                .putString("mktPushYn", "N").putString("nightPushYn", "Y").apply();
        MainActivity activity = syncedScreen();

        PushApiServer.Device device = Hosts.pms.device(PrefsUtil.getString(app, "app_user_id"));
        // The push server gets msgFlag and notiFlag Y and mktFlag N from those choices, with fixed
        // hours 2000 to 0800.
        assertEquals("{\"msgFlag\":\"Y\",\"notiFlag\":\"Y\",\"mktFlag\":\"N\",\"etqStart\":\"2000\",\"etqEnd\":\"0800\"}", device.config.toString());
        String appNo = PushPrefs.getInstance(app).getAppNo();
        Map<String, String> saved = Hosts.shop.getApp(appNo);
        assertEquals(MainApplication.uuid, saved.get("tokenKey"));
        // The shop side orders them push, advert, info, night: Y/N/Y/Y from pushYn, mktPushYn,
        // msgPushYn and nightPushYn.
        assertEquals("Y/N/Y/Y", saved.get("pushRcvYn") + "/" + saved.get("pushAdvertRcvYn") + "/" + saved.get("pushInfoRcvYn") + "/" + saved.get("nightPushRcvYn"));
        assertEquals(appNo, Hosts.shop.getInfoRequests().get(Hosts.shop.getInfoRequests().size() - 1).get("appNo"));
        // The server's version is saved as netVersion, here the default "1.0".
        assertEquals("1.0", PushPrefs.getInstance(app).prefs.getString("netVersion", ""));

        // With no hashKey in the answer the app still closes with the tamper toast.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("앱이 변조되어 실행을 종료합니다."));
    }

    @Test
    public void wrongHashKeyClosesTheApp() {
        // An MD5 of a different label also closes the app; only the MD5 of app_name passes, as the
        // next test shows.
        Hosts.shop.setHashKey(md5("Other"));
        assertTrue(syncedScreen().isFinishing());
        assertTrue(ShadowToast.showedToast("앱이 변조되어 실행을 종료합니다."));
    }

    /** Right hashKey: a newer server version offers the update, whose confirm opens the store page. */
    @Test
    public void newerVersionOffersUpdateThatOpensTheStore() {
        Hosts.shop.setHashKey(md5(app.getString(R.string.app_name)));
        // Matching hash plus version 1.0.1 offers the update dialog instead of closing.
        Hosts.shop.setVersion("1.0.1");
        MainActivity activity = syncedScreen();
        assertFalse(activity.isFinishing());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_message), shadowOf(dialog).getMessage().toString());
        // Earlier starts are cleared so the next started intent is the store's.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.advance(0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    /** Launches behind the checks, lets the home page finish and waits for the app info answer. */
    private MainActivity syncedScreen() {
        Hosts.settle();
        Hosts.behindChecks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.registered();
        // Counted before the page finish, so the wait below sees only a new request.
        int infos = Hosts.shop.getInfoRequests().size();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(Hosts.waitFor(() -> Hosts.shop.getInfoRequests().size() > infos));
        // Not asserted: the saved version may still be awaited after the app-info answer.
        Hosts.waitFor(() -> !PushPrefs.getInstance(app).prefs.getString("netVersion", "").isEmpty());
        return activity;
    }

    private static String md5(String text) {
        try {
            // Hex of the digest padded to 32 digits, because BigInteger drops leading zeros.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
