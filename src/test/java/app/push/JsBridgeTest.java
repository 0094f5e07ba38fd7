/*
 * Drives MainActivity's JavaScript interface "skyDroid" the way a page does, each call made on its
 * own thread named JavaBridge and joined before the asserts. Before each test, Hosts is put behind
 * its checks, the activity is built, the bridge is taken from the shadow web view, and the
 * device's unique_id is read so messages can be queued for it on Hosts.pms. The tests then inspect
 * what Hosts.pms recorded (logins, requests, reads), the shop's uploads, the local TBL_MSG table,
 * started activities and broadcasts. Background work the bridge starts is awaited with
 * Hosts.waitFor.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import androidx.activity.PrefsUtil;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.messages.MessageDatabase;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.view.main.MainActivity;
import permissions.PermissionRequestActivity;

/** The page's bridge "skyDroid", called as a page calls it: on the web view's own thread. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * The object registered under "skyDroid", cast so the tests can call its methods directly
     * instead of through script.
     */
    private WebViewManager.JsBridge page;
    /**
     * The device's unique_id, which keys this device's queued messages and its record on
     * Hosts.pms.
     */
    private String uuid;

    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Before
    public void openPage() {
        Hosts.behindChecks();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (WebViewManager.JsBridge) shadowOf(activity.webView).getJavascriptInterface("skyDroid");
        uuid = PrefsUtil.getString(app, "unique_id");
        Hosts.registered();
        // Drops the activities that start-up launched, so started() and getNextStartedActivity see
        // only what each test's own calls start.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Runs one bridge call on a new JavaBridge thread and joins it, so the call runs off the main
     * looper as a page's call does. Its synchronous part is finished on return, but work it hands
     * off still needs Hosts.waitFor.
     */
    private static void call(Runnable js) throws InterruptedException {
        Thread bridge = new Thread(js, "JavaBridge");
        bridge.start();
        bridge.join();
    }

    /**
     * Queues a message for this device on Hosts.pms and returns the msgId the server assigned.
     * putOpt leaves sendDate out when it is null, and the tests treat such a message as today's.
     */
    private String addMessage(String title, String sendDate) throws Exception {
        JSONObject message = new JSONObject().put("pushTitle", title).putOpt("sendDate", sendDate);
        return Hosts.pms.addMessage(uuid, message).getString("msgId");
    }

    /** The n-th push-messages upload the shop received for appNo. */
    private static String upload(String appNo, int n) {
        // Waits until at least n uploads exist for appNo, so asking for the second one cannot
        // return the first.
        assertTrue(Hosts.waitFor(() -> Hosts.shop.getPushMessages(appNo).size() >= n));
        return Hosts.shop.getPushMessages(appNo).get(n - 1);
    }

    private String readYn(String msgId) {
        // Gives null when the row is absent. The cursor is closed on every call because waitFor
        // polls this repeatedly.
        try (Cursor row = MessageDatabase.getInstance(app).database.rawQuery("SELECT READ_YN FROM TBL_MSG WHERE MSG_ID=?", new String[]{msgId})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** Today's messages are stored and uploaded; the same user asks only for newer ones, another starts over. */
    @Test
    public void loginStoresTodaysMessagesAndUploadsThem() throws Exception {
        addMessage("p4 today", null);
        addMessage("p4 old", "20200101000000");
        call(() -> page.setAppNo("p4-login"));
        // Counts taken before the three logins, so the checks below cover only what these logins
        // sent.
        int logins = Hosts.pms.logins().size();
        int asked = Hosts.pms.requests().size();
        call(() -> page.pmsLogIn("kim"));
        // The leading negative lookahead fails the match if "p4 old" appears anywhere, so the
        // first upload must hold today's message and leave out the old-dated one.
        assertTrue(upload("p4-login", 1).matches("(?!.*p4 old).*p4 today.*"));
        addMessage("p4 later", null);
        call(() -> page.pmsLogIn("kim"));
        // The regex needs "p4 later" before "p4 today", so the second upload lists the newer
        // message first.
        assertTrue(upload("p4-login", 2).matches(".*p4 later.*p4 today.*"));
        call(() -> page.pmsLogIn("lee"));
        assertTrue(upload("p4-login", 3).contains("p4 later"));

        String checks = "", fetches = "";
        // Each login contributes its custId followed by its loginCheck flag. A user's first login
        // gives Y, a repeat by the same user gives N, and a login by a different user gives Y
        // again.
        for (JSONObject login : Hosts.pms.logins().subList(logins, logins + 3)) checks += login.getString("custId") + login.getString("loginCheck") + " ";
        for (JSONObject sent : Hosts.pms.requests().subList(asked, Hosts.pms.requests().size())) {
            JSONObject body = sent.getJSONObject("body");
            // Only page-1 newMsg.m requests are counted, one type letter each, so "PNP" ties the
            // repeated login to a different request type than the other two.
            if (sent.getString("endpoint").equals("newMsg.m") && body.getJSONObject("pageInfo").getString("page").equals("1")) fetches += body.getString("type");
        }
        assertEquals("kimY kimN leeY ", checks);
        assertEquals("PNP", fetches);
    }

    @Test
    public void registrationSendsTheUserDataThenLogsIn() throws Exception {
        int logins = Hosts.pms.logins().size();
        // The user data goes in as a JSON string. The custId appearing in logined_cust_id shows
        // that a login followed the registration, and the grade reaches the device record on
        // Hosts.pms.
        call(() -> page.pmsZalreRen("{\"custId\":\"choi\",\"grade\":\"gold\"}"));
        assertTrue(Hosts.waitFor(() -> "choi".equals(PrefsUtil.getString(app, "logined_cust_id"))));
        assertEquals("choi", Hosts.pms.logins().get(logins).getString("custId"));
        assertEquals("gold", Hosts.pms.device(uuid).userData.getString("grade"));
    }

    /** Links pressed in a rich message are kept, sent with the next registration, then cleared. */
    @Test
    public void richLinkClicksGoWithTheNextRegistration() throws Exception {
        // A second interface, "pms", is registered on the same web view for rich-message pages and
        // takes the link clicks.
        WebViewManager.RichClickBridge message = (WebViewManager.RichClickBridge) shadowOf(activity.webView).getJavascriptInterface("pms");
        assertTrue(message.isReplaceLink());
        call(() -> message.addRichClick("M7", "1", "H"));
        call(() -> message.addRichClick("M7", "3", "H"));
        int asked = Hosts.pms.requests().size();
        call(() -> page.pmsZalreRen("{\"custId\":\"han\"}"));
        SharedPreferences pms = app.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        // The default "x" means the wait ends only when click_list exists and has been emptied
        // after sending, not when it was never written.
        assertTrue(Hosts.waitFor(() -> pms.getString("click_list", "x").isEmpty()));
        String clicks = "";
        for (JSONObject sent : Hosts.pms.requests().subList(asked, Hosts.pms.requests().size())) {
            if (!sent.getString("endpoint").equals("clickMsg.m")) continue;
            JSONArray sentClicks = sent.getJSONObject("body").getJSONArray("clicks");
            for (int i = 0; i < sentClicks.length(); i++) {
                JSONObject click = sentClicks.getJSONObject(i);
                clicks += click.getString("msgId") + click.getString("linkSeq") + click.getString("msgPushType") + " ";
            }
        }
        // Both clicks are sent in the order pressed, each rendered as msgId, linkSeq and
        // msgPushType.
        assertEquals("M71H M73H ", clicks);
    }

    /** Marked read here and at the server, the badge set through PushReceiver. */
    @Test
    public void readMessageIsMarkedReadAtBothEnds() throws Exception {
        String msgId = addMessage("p4 read", null);
        call(() -> page.pmsLogIn("park"));
        // The login fetches the queued message into TBL_MSG as unread. Waiting for "N" ensures the
        // row exists before the read call marks it.
        assertTrue(Hosts.waitFor(() -> "N".equals(readYn(msgId))));
        // With launcher badges enabled, the read sends two broadcasts: the first carries
        // pushreceiver.badge.type 3 and the second is the BADGE_COUNT_UPDATE action.
        PrefsUtil.putString(app, "launcher_badge_enabled", "Y");
        shadowOf(app).clearBroadcastIntents();
        call(() -> page.pmsReadMessage(msgId));
        assertTrue(Hosts.waitFor(() -> shadowOf(app).getBroadcastIntents().size() >= 2));
        assertEquals(3, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("pushreceiver.badge.type", 0));
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertEquals(msgId, Hosts.pms.reads().get(Hosts.pms.reads().size() - 1).getString("msgId"));
        assertEquals("Y", readYn(msgId));
        // Exactly one row is marked read, so only this message was touched.
        assertEquals(1, MessageDatabase.getInstance(app).rawQuery("SELECT * FROM TBL_MSG WHERE READ_YN='Y'").getCount());
        assertTrue(Hosts.pms.device(uuid).messages.stream().anyMatch(m -> m.optString("msgId").equals(msgId) && m.optString("readYn").equals("Y")));
    }

    private String started() {
        Hosts.advance(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An explicit intent is shown as its component's short class name plus data, an implicit
        // one as its action plus data. With nothing started, getNextStartedActivity returns null
        // and this throws NullPointerException.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() + " " + intent.getDataString() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void appNumberScreensAndPermissions() throws Exception {
        call(() -> page.setAppNo("41"));
        Hosts.advance(0);
        assertEquals("41", page.getAppNo());
        // setAppNo also shows an alert dialog, and its message text is checked here.
        assertEquals("로그인 되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        call(() -> page.goodsDetail("goods/7"));
        assertEquals("m.lottegfr.kway.view.detail.DetailActivity https://www.shop.example/goods/7", started());
        call(() -> page.openInExternalBrowser("https://www.example.org/event"));
        assertEquals(Intent.ACTION_VIEW + " https://www.example.org/event", started());
        call(() -> page.pushSettingActivity());
        assertEquals("m.lottegfr.kway.view.settings.PushSettingsActivity null", started());

        // Not granted: the request screen asks and a refusal is kept; granted: no screen, push on
        SharedPreferences prefs = PushPrefs.getInstance(app).prefs;
        call(() -> page.openPermissionPop());
        Intent ask = shadowOf(app).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra("permission_request_permissions");
        // Request code 1 with results {0, -1, -1, -1}: the first permission is granted (0) and the
        // other three denied (-1). The activity stores this as pushPermissionAsk true and
        // push_able false.
        Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get().onRequestPermissionsResult(1, asked, new int[]{0, -1, -1, -1});
        assertTrue(prefs.getBoolean("pushPermissionAsk", false));
        assertFalse(prefs.getBoolean("push_able", true));
        // Once all the asked permissions are granted, openPermissionPop starts no screen and turns
        // push_able on by itself.
        shadowOf(app).grantPermissions(asked);
        shadowOf(app).clearNextStartedActivities();
        call(() -> page.openPermissionPop());
        assertTrue(prefs.getBoolean("push_able", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The image is saved and shared through the FileProvider; without Instagram the dialog offers its store page. */
    @Test
    public void shareInstagramStartsTheStoryOrOffersTheStore() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 PNG served from a loopback server on a free port (port 0) is the image to share.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/share.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        String json = "{\"shareImageUrl\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/share.png\"}";
        try {
            // a device before scoped storage (API 28) keeps the file under DCIM and shares it through the FileProvider
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            call(() -> page.shareInstagram(json));
            assertTrue(Hosts.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
            Intent story = shadowOf(app).getNextStartedActivity();
            // The story intent carries the image as a content URI from the app's FileProvider,
            // with the app's package as source_application.
            assertEquals("com.instagram.share.ADD_TO_STORY image/png " + app.getPackageName() + " content://m.lottegfr.kway.fileprovider/share/instagram.png",
                    story.getAction() + " " + story.getType() + " " + story.getStringExtra("source_application") + " " + story.getParcelableExtra("interactive_asset_uri"));
            assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/shopapp/instagram.png").length() > 0);

            // the same image again, now from Glide's memory cache; no app takes the story
            shadowOf(app).checkActivities(true);
            // With checkActivities on, starting an intent that no activity handles throws, so the
            // bridge shows its dialog instead of a story.
            call(() -> page.shareInstagram(json));
            assertTrue(Hosts.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(2131755120), shadowOf(dialog).getMessage().toString());
            // Turned off again so the store intent is recorded even though no activity resolves
            // it.
            shadowOf(app).checkActivities(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(Intent.ACTION_VIEW + " market://details?id=com.instagram.android", started());
        } finally {
            // Stopped in finally so a failed assert does not leave the server running.
            images.stop(0);
        }
    }
}
