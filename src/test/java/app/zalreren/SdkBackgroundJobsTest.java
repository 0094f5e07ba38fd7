/*
 * Runs the push SDK's background work against Hosts.pms after the app's start-up registration,
 * which each test first waits for. register() triggers another ZalreRenManager registration and
 * returns only the requests recorded since, so tests can index them. resendByAlarm() fires the
 * pending alarm and waits for read_list to empty. The tests cover which push token is sent,
 * queuing and resending failed reads, sending stored clicks, the daily API log upload,
 * re-registering after an expired session, error codes for unreadable answers, and the flags that
 * refuse a request before it goes out.
 */
package app.zalreren;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.PrefsUtil;

import com.google.firebase.FirebaseApp;
import com.valtarel.sdk.push.FCMPushService;

import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import apms.DateUtils;
import app.api.ApiClient;
import app.api.ResponseListener;
import app.messages.MessageDatabase;
import m.lottegfr.kway.Hosts;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push SDK's background jobs against the push API stand-in, after the app's own start-up registration. */
@RunWith(RobolectricTestRunner.class)
public class SdkBackgroundJobsTest {
    private Context ctx;
    /**
     * The SDK's own preferences, holding read_list, click_list and pref_last_api_time.
     */
    private SharedPreferences pms;

    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Before
    public void appStarted() {
        ctx = RuntimeEnvironment.getApplication();
        pms = ctx.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        // Start-up registration is done once oneday_log is Y. Waiting here keeps its requests out
        // of the counts each test takes.
        assertTrue(Hosts.waitFor(() -> "Y".equals(PrefsUtil.getString(ctx, "oneday_log"))));
    }

    /** Registers again; returns the requests the stand-in received since, once done holds. */
    private List<JSONObject> register(BooleanSupplier done) {
        // The index of the first new request. The returned subList is a view of Hosts.pms's list
        // from this point.
        int n = Hosts.pms.requests().size();
        String[] code = new String[1];
        new ZalreRenManager(ctx).requestZalreRen(null, (c, json) -> code[0] = c);
        // Waits for result code 000 and also for done, so callers can wait on side effects that
        // finish after the callback.
        assertTrue(Hosts.waitFor(() -> "000".equals(code[0]) && done.getAsBoolean()));
        return Hosts.pms.requests().subList(n, Hosts.pms.requests().size());
    }

    /** Fires ReadMsgResendScheduler's alarm; the last read the stand-in acknowledged. */
    private String resendByAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must be set more than five seconds (5000 ms) ahead, so the resend is scheduled
        // rather than immediate.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 5000);
        alarms.fireAlarm(alarm);
        // With "x" as the default, only an emptied read_list ends the wait, not one that was never
        // written.
        assertTrue(Hosts.waitFor(() -> pms.getString("read_list", "x").isEmpty()));
        return Hosts.pms.reads().get(Hosts.pms.reads().size() - 1).getString("msgId");
    }

    @Test
    public void registrationSendsTheHostsTokenThenTheFirebaseOne() {
        // A token delivered through FCMPushService before Firebase exists is what the first
        // registration sends.
        Robolectric.setupService(FCMPushService.class).onNewToken("host-token");
        // Clearing the Firebase instances makes the first registration run without Firebase.
        FirebaseApp.clearInstancesForTest();
        register(() -> true);
        assertEquals("host-token", Hosts.pms.device(PrefsUtil.getString(ctx, "unique_id")).pushToken);

        FirebaseApp.initializeApp(ctx);
        register(() -> true);
        // After initializeApp, registration replaces the stored registration_id with Firebase's
        // token and sends that one.
        assertNotEquals("host-token", PrefsUtil.getString(ctx, "registration_id"));
        assertEquals(PrefsUtil.getString(ctx, "registration_id"), Hosts.pms.device(PrefsUtil.getString(ctx, "unique_id")).pushToken);
    }

    @Test
    public void failedReadIsQueuedAndResent() throws Exception {
        // The next readMsg.m fails, so sendReadMsg reports 999 and adds the id to read_list for
        // the alarm to resend.
        Hosts.pms.failNextReadMsg();
        String[] code = new String[1];
        new ReadMsgSender(ctx).sendReadMsg("M-failed", (c, json) -> code[0] = c);
        assertTrue(Hosts.waitFor(() -> code[0] != null));
        assertEquals("999", code[0]);
        assertTrue(pms.getString("read_list", "").contains("M-failed"));
        assertEquals("M-failed", resendByAlarm());
        // an app that declares no receivers is answered, and nothing is queued for a resend
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).receivers = null;
        Hosts.pms.failNextReadMsg();
        String[] alone = new String[1];
        new ReadMsgSender(ctx).sendReadMsg("M-alone", (c, json) -> alone[0] = c);
        assertTrue(Hosts.waitFor(() -> alone[0] != null));
        assertEquals("999", alone[0]);
        assertEquals("", pms.getString("read_list", ""));
    }

    @Test
    public void registrationSendsStoredClicksAndResendsStoredReads() throws Exception {
        // The stored lists use the JSON form the SDK keeps: a read with msgId and workday, and a
        // click with msgId and linkSeq.
        pms.edit().putString("read_list", "[{\"msgId\":\"R-stored\",\"workday\":\"20240101000000\"}]")
                .putString("click_list", "[{\"msgId\":\"C-stored\",\"linkSeq\":\"1\"}]").commit();
        List<JSONObject> sent = register(() -> pms.getString("click_list", "x").isEmpty());
        // The stored clicks go out as the second request, right after the first one of the
        // registration.
        assertEquals("clickMsg.m", sent.get(1).getString("endpoint"));
        assertEquals("C-stored", sent.get(1).getJSONObject("body").getJSONArray("clicks").getJSONObject(0).getString("msgId"));
        assertEquals("R-stored", resendByAlarm());
    }

    @Test
    public void nextDaysRegistrationSendsTheDaysApiLogAndDeletesIt() throws Exception {
        register(() -> true);
        // The day before today, parsed and formatted in the eight-digit yyyyMMdd form of
        // BASIC_ISO_DATE.
        String before = LocalDate.parse(DateUtils.getCurrentDate(), BASIC_ISO_DATE).minusDays(1).format(BASIC_ISO_DATE);
        ContentValues dayBefore = new ContentValues();
        dayBefore.put("_DATE", before);
        // A null where clause moves every TBL_LOGS row to the day before, and yesterday is set to
        // match, so the next registration treats that day's log as ready to send.
        MessageDatabase.getInstance(ctx).update("TBL_LOGS", dayBefore, null, null);
        PrefsUtil.putString(ctx, "yesterday", before);

        List<JSONObject> sent = register(() -> "Y".equals(PrefsUtil.getString(ctx, "oneday_log")));
        JSONObject log = sent.get(1).getJSONObject("body").getJSONArray("logs").getJSONObject(0);
        assertEquals("collectLog.m", sent.get(1).getString("endpoint"));
        // The entry names the day and the API, here the zalreRen call logged by the first
        // register().
        assertEquals(before + " zalreRen", log.getString("date") + " " + log.getString("api"));
        // Logs of that day are deleted once they have been sent.
        assertEquals(0, MessageDatabase.getInstance(ctx).getLogs("A", before).getCount());
        // A third registration on the same day sends only its own request, with no second log
        // upload.
        assertEquals(1, register(() -> "Y".equals(PrefsUtil.getString(ctx, "oneday_log"))).size());

        // a device zone with daylight saving, and a last sent day before its 25-hour autumn day
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched so the day arithmetic runs in a zone with a 25-hour day,
        // and it is restored in finally so other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            PrefsUtil.putString(ctx, "yesterday", "20241102");
            assertEquals("collectLog.m", register(() -> "Y".equals(PrefsUtil.getString(ctx, "oneday_log"))).get(1).getString("endpoint"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Sends one request through ApiClient with an empty reads array and returns the result code
     * passed to its callback.
     */
    private String send(String url) throws Exception {
        String[] code = new String[1];
        ApiClient.getInstance(ctx).sendRequest(url, new JSONObject("{\"reads\":[]}"), (c, json) -> code[0] = c);
        assertTrue(Hosts.waitFor(() -> code[0] != null));
        return code[0];
    }

    @Test
    public void expiredSessionRegistersAgainAndResends() throws Exception {
        // Two ways a session expires: first the server answers 901 to the next call, then the last
        // API time is set 31 minutes (31 × 60000 ms) back. Either way three requests go out: the
        // original, a zalreRen.m registration, and the original again.
        for (int i = 0; i < 2; i++) {
            int n = Hosts.pms.requests().size();
            if (i == 0) Hosts.pms.answer901Next();
            else pms.edit().putString("pref_last_api_time", String.valueOf(System.currentTimeMillis() - 31 * 60000)).commit();
            assertEquals("000", send("readMsg.m"));
            List<JSONObject> sent = Hosts.pms.requests().subList(n, Hosts.pms.requests().size());
            assertEquals(3, sent.size());
            assertEquals("zalreRen.m", sent.get(1).getString("endpoint"));
            // Compared as whole JSON, so the resent request must match the first attempt in
            // endpoint and body.
            assertEquals(sent.get(0).toString(), sent.get(2).toString());
        }
    }

    /** An empty or unreadable answer still reports a code, in the code and in the body. */
    @Test
    public void unreadableResponseReportsAnErrorCode() throws Exception {
        String[] answers = {""};
        // Each answer yields the callback code followed by the body's code: an empty answer gives
        // 903 twice, and "<html>" gives 902 twice.
        for (String response : new String[]{"", "<html>"}) {
            new ResponseListener(ApiClient.getInstance(ctx), "readMsg.m", new JSONObject(),
                    (c, json) -> answers[0] += c + json.optString("code") + " ").onResponse(response);
        }
        assertEquals("903903 902902 ", answers[0]);
    }

    @Test
    public void licenceAndDenyGatesRefuseBeforeAnyRequest() throws Exception {
        // Refused calls must leave this count unchanged, while setConfig.m still goes out under
        // the same flags.
        int n = Hosts.pms.requests().size();
        PrefsUtil.putString(ctx, "sdk_lock_flag", "Y");
        assertEquals("907", send("readMsg.m"));
        // Each gate is tested alone by resetting the previous flag. License flag E gives 907 as
        // the lock does, P gives 906, and app_deny_flag Y with mkt_flag N gives 908.
        PrefsUtil.putString(ctx, "sdk_lock_flag", "N");
        PrefsUtil.putString(ctx, "license_flag", "E");
        assertEquals("907", send("readMsg.m"));
        PrefsUtil.putString(ctx, "license_flag", "P");
        assertEquals("906", send("readMsg.m"));
        PrefsUtil.putString(ctx, "license_flag", "A");
        PrefsUtil.putString(ctx, "app_deny_flag", "Y");
        PrefsUtil.putString(ctx, "mkt_flag", "N");
        assertEquals("908", send("readMsg.m"));
        assertEquals(n, Hosts.pms.requests().size());
        assertEquals("000", send("setConfig.m"));
        assertEquals(n + 1, Hosts.pms.requests().size());
    }
}
