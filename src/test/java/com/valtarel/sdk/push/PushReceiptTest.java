/*
 * Drives the push path end to end under Robolectric. Each test gets a fresh app from
 * PushHost.app(), sends data messages through PushHost.push, and then reads what reached the
 * NotificationManager shadow, the message database, the started activities or the popup dialog.
 * Tests whose pushes carry images wait with PushHost.await, because the pictures are fetched over
 * HTTP from the local image server. Plain text pushes are already shown when push returns. Sender
 * id, duplicate message id, noti_flag and the etq_start/etq_end window are each set through
 * PrefsUtil before the push they govern.
 */
package com.valtarel.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import androidx.activity.PrefsUtil;

import com.valtarel.sdk.DefaultDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.messages.MessageDatabase;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.receiver.NotificationClickResultActivity;
import m.lottegfr.kway.view.main.MainActivity;
import notification.NotificationInterceptor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push receipt, display, popup and click (issue 9), from FCMPushService on. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiptTest {
    /**
     * Built per test instance from the current application's manager, so it sees only this test's
     * notifications.
     */
    private final ShadowNotificationManager posted = shadowOf(PushHost.notifications());

    @BeforeClass
    public static void hosts() throws Exception {
        PushHost.start();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null", so an absent field fails the equality
        // check instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void receiptStoresAndNotifiesCompletePushesOnly() {
        Application app = PushHost.app();
        PushHost.push("r1", "Sale", "Half price today");
        // A null title makes the push incomplete: it is neither shown nor stored, which the counts
        // of 1 below confirm.
        PushHost.push("r2", null, "No title");
        assertEquals(1, posted.size());
        assertEquals("Sale", text(posted.getAllNotifications().get(0), Notification.EXTRA_TITLE));
        // A text-only push uses the big-text style, so its body is read from EXTRA_BIG_TEXT.
        assertEquals("Half price today", text(posted.getAllNotifications().get(0), Notification.EXTRA_BIG_TEXT));
        try (Cursor stored = MessageDatabase.getInstance(app).rawQuery("SELECT MSG_ID FROM TBL_MSG")) {
            assertEquals(1, stored.getCount());
        }
    }

    @Test
    public void imagePushShowsBigPictureAndThumbnailElseBigText() {
        Application app = PushHost.app();
        // The picture is 40 px wide and the thumbnail 16 px wide, so their widths show which image
        // went into which slot.
        PushHost.push("d1", "New in", "Spring coats", "notiImg", PushHost.image("picture.png", 40, 20, Color.RED),
                "thumbnail", PushHost.image("thumbnail.png", 16, 16, Color.BLUE));
        // An image push is shown only after its downloads answer, hence await instead of an
        // immediate count.
        assertTrue(PushHost.await(() -> posted.size() == 1));
        Notification n = posted.getAllNotifications().get(0);
        assertEquals("Spring coats", text(n, Notification.EXTRA_TEXT));
        assertEquals(40, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(16, ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());
        assertTrue(PushHost.notifications().getNotificationChannel(n.getChannelId()).canShowBadge());
        // missing.png was never put into the served map, so the server answers 404 and the
        // notification falls back to big text.
        PushHost.push("d2", "Gone", "Image missing", "notiImg", PushHost.url("missing.png"));
        assertTrue(PushHost.await(() -> posted.size() == 2));
        // The order of posted notifications is not relied on; the loop picks out the one titled
        // Gone.
        for (Notification shown : posted.getAllNotifications()) {
            if ("Gone".equals(text(shown, Notification.EXTRA_TITLE))) assertEquals("Image missing", text(shown, Notification.EXTRA_BIG_TEXT));
        }
    }

    /** The app's interceptor: keeps the title of each push it is handed. */
    public static class Interceptor extends NotificationInterceptor {
        /**
         * Static because the app creates its own receiver instance from the class name, so the
         * test never holds that instance.
         */
        static final List<String> titles = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            titles.add(intent.getStringExtra("notiTitle"));
        }
    }

    @Test
    public void declaredInterceptorIsHandedThePushBeforeItShows() {
        Application app = PushHost.app();
        // Registering the component lets the package manager resolve the receiver class named in
        // the preference set next.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(new ComponentName(app, Interceptor.class));
        PrefsUtil.putString(app, "notificationInterceptorReceiver", Interceptor.class.getName());
        PushHost.push("n1", "Intercepted", "Seen first");
        // The title is recorded before push returns and the notification is still posted, so
        // interception does not stop the push from being displayed.
        assertEquals(List.of("Intercepted"), Interceptor.titles);
        assertEquals(1, posted.size());
    }

    @Test
    public void popupPushOpensDefaultDialog() {
        Application app = PushHost.app();
        PrefsUtil.putString(app, "alert_flag", "Y");
        PrefsUtil.putString(app, "push_popup_activity", DefaultDialog.class.getName());
        PrefsUtil.putString(app, "leftButtonText", "Close");
        PrefsUtil.putString(app, "rightButtonText", "View");
        PushHost.push("p1", "Flash sale", "Two hours only", "popupFlag", "Y", "notiImg", PushHost.image("popup.png", 30, 10, Color.GREEN));
        // Waits until any activity start is recorded, since the start may be posted to the looper
        // rather than made during push.
        assertTrue(PushHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The dialog is built from the exact intent the app started, so its extras carry the
        // push's title, text and image.
        DefaultDialog dialog = Robolectric.buildActivity(DefaultDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Flash sale", dialog.titleText.getText().toString());
        assertEquals("Two hours only", dialog.contentText.getText().toString());
        assertEquals("Close/View", dialog.leftButton.getText() + "/" + dialog.rightButton.getText());
        // The dialog fetches the 30 px image itself after it is set up, so this needs its own
        // wait.
        assertTrue(PushHost.await(() -> dialog.imageView.getDrawable() != null));
        assertEquals(30, ((BitmapDrawable) dialog.imageView.getDrawable()).getBitmap().getWidth());
        dialog.rightButton.performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void tapOpensMainScreenOnThePushLink() throws Exception {
        Application app = PushHost.app();
        // Called before MainActivity is built, so the installer name and build tags are already in
        // place when it starts.
        Hosts.behindChecks();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // 600 ms covers MainActivity's delayed setup, which Hosts.registered puts at +500 ms.
        Hosts.advance(600);
        String link = "https://www.shop.example/event/spring";
        PushHost.push("c1", "Spring event", "Tap to see", "d", link);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // send() fires the notification's PendingIntent as a tap would.
        posted.getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent clicked = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationClickResultActivity.class.getName(), clicked.getComponent().getClassName());
        // Running the click activity makes it start MainActivity. Handing that intent to the
        // existing screen through newIntent is what loads the link into its web view.
        Robolectric.buildActivity(NotificationClickResultActivity.class, clicked).setup();
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(link, shadowOf(main.get().webView).getLastLoadedUrl());
    }

    @Test
    public void duplicateNotiFlagQuietHoursAndOtherSenderShowNothing() {
        Application app = PushHost.app();
        PushHost.push("b1", "Once", "Only once");
        // The same message id twice: the second copy is dropped.
        PushHost.push("b1", "Once", "Only once");
        // A sender other than the configured gcm_project_id is ignored.
        PushHost.pushFrom("123456789", "b2", "Other", "Other sender");
        PrefsUtil.putString(app, "noti_flag", "N");
        PushHost.push("b3", "Off", "Notifications off");
        PrefsUtil.putString(app, "noti_flag", "Y");
        // HHmm gives the four-digit form the app stores. For example, at 14:05 the window becomes
        // 1305-1505, which contains the current time, so b4 is held back.
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
        long now = System.currentTimeMillis();
        PrefsUtil.putString(app, "etq_start", hhmm.format(new Date(now - 3600000)));
        PrefsUtil.putString(app, "etq_end", hhmm.format(new Date(now + 3600000)));
        PushHost.push("b4", "Quiet", "In quiet hours");
        assertEquals(1, posted.size());
        // The window becomes 1505-1605 at 14:05, which excludes the current time. The resent b4 is
        // then shown, so a push held back by quiet hours was not counted as already seen.
        PrefsUtil.putString(app, "etq_start", hhmm.format(new Date(now + 3600000)));
        PrefsUtil.putString(app, "etq_end", hhmm.format(new Date(now + 7200000)));
        PushHost.push("b4", "Quiet", "In quiet hours");
        assertEquals(2, posted.size());
    }

    @Test
    public void tapBeforeTheMainScreenRanGoesToClickReceiverAndResetClearsAll() throws Exception {
        Application app = PushHost.app();
        String link = PushHost.url("event/first");
        PushHost.push("k1", "Welcome", "First push", "d", link);
        // No MainActivity has run in this app, so the tap starts MainActivity directly with the
        // link in its "link" extra.
        posted.getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getStringExtra("link"));
        // A badge broadcast of type 4 with extra true clears every posted notification, leaving
        // the shadow empty.
        app.sendBroadcast(new Intent(app, PushReceiver.class).setAction("pushreceiver.badge.action")
                .putExtra("pushreceiver.badge.type", 4).putExtra("pushreceiver.badge.extra", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posted.size());
    }
}
