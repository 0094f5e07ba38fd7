/*
 * Drives rich push notifications through PushHost and checks the services PushReceiver starts.
 * richPush sends a push of a given category with image URLs in its c payload, checks which service
 * was requested and runs it. slide renders the expanded layout of notification 235, and press
 * clicks one of its buttons and feeds the resulting service intent back to the running service.
 * The tests cover slide navigation and closing, skipping an image that fails to load, stopping
 * when the first image fails, and tapping the animated and slide notifications to stop their
 * services.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.PrefsUtil;

import com.valtarel.sdk.push.PushHost;

import m.lottegfr.kway.R;
import notification.NotificationAnimatedService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Rich pushes (issue 10): the slide carousel (category S) and the animated push (category A). */
@RunWith(RobolectricTestRunner.class)
public class RichPushTest {
    @BeforeClass
    public static void hosts() throws Exception {
        PushHost.start();
    }

    /** Delivers a category push and starts the service PushReceiver asked for, as the system does. */
    private static <T extends android.app.Service> ServiceController<T> richPush(Application app, Class<T> service, String category, String... images) throws Exception {
        // Granted first, so the service under test can call startForeground.
        shadowOf(app).grantPermissions("android.permission.FOREGROUND_SERVICE");
        // The nanoTime suffix gives each push a different id across calls and tests.
        PushHost.push(category + System.nanoTime(), "New looks", "Swipe through",
                "category", category, "colorize", "Y", "c", new JSONObject().put("img", new JSONArray(images)).toString());
        // Robolectric does not run the requested service by itself, so the test takes the intent
        // PushReceiver used and starts the service with it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(service, start).create().startCommand(0, 1);
    }

    /** The expanded slide as the notification shade draws it. */
    private static View slide(Application app) {
        Notification n = shadowOf(PushHost.notifications()).getNotification(235);
        // bigContentView holds the RemoteViews of the expanded notification; applying it inflates
        // real views to inspect.
        return n.bigContentView.apply(app, new FrameLayout(app));
    }

    private static int shownWidth(View slide) {
        ImageView picture = slide.findViewById(R.id.notification_imageview_bigPicture_centerCrop);
        // The width of the shown bitmap tells which image is on screen, since the test images
        // differ in width.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    /** Presses a button of the shown slide: its intent goes to the running service. */
    private static Intent press(Application app, ServiceController<?> service, int button) {
        slide(app).findViewById(button).performClick();
        Intent pressed = shadowOf(app).getNextStartedService();
        // The click only records a service start, so the intent is delivered to the running
        // instance as start id 2.
        service.withIntent(pressed).startCommand(0, 2);
        return pressed;
    }

    @Test
    public void slidePushShowsFirstImageNextPrevAndClose() throws Exception {
        Application app = PushHost.app();
        // Widths 40 and 20 let shownWidth tell the two images apart.
        String first = PushHost.image("slide1.png", 40, 20, Color.RED);
        String second = PushHost.image("slide2.png", 20, 40, Color.BLUE);
        ServiceController<NotificationSlideService> service = richPush(app, NotificationSlideService.class, "S", first, second);
        // Waits until the second image is cached, so next has something to show.
        assertTrue(PushHost.await(() -> service.get().getCachedBitmap(second) != null));
        assertEquals(40, shownWidth(slide(app)));
        // With colorize Y the container background is red, the same colour as the first image.
        assertEquals(Color.RED, ((ColorDrawable) slide(app).findViewById(R.id.notification_linearlayout_container).getBackground()).getColor());
        press(app, service, R.id.notification_imageview_next);
        // next shows the 20-wide second image; back then returns to the 40-wide first.
        assertEquals(20, shownWidth(slide(app)));
        press(app, service, R.id.notification_relativelayout_back);
        assertEquals(40, shownWidth(slide(app)));
        press(app, service, R.id.notification_relativelayout_close);
        // close makes the service stop itself, and destroying it removes notification 235.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNull(shadowOf(PushHost.notifications()).getNotification(235));
    }

    @Test
    public void slideSkipsImagesThatFailAndStopsWhenTheFirstFails() throws Exception {
        Application app = PushHost.app();
        String shown = PushHost.image("only.png", 40, 20, Color.RED);
        // The second URL names a file the host does not serve, so its load fails.
        ServiceController<NotificationSlideService> service = richPush(app, NotificationSlideService.class, "S", shown, PushHost.url("gone.png"));
        assertTrue(PushHost.await(() -> service.get().getCachedBitmap(shown) != null));
        Intent next = press(app, service, R.id.notification_imageview_next);
        // Still 40 wide: the failed second image is skipped rather than shown.
        assertEquals(40, shownWidth(slide(app)));
        service.destroy();
        // a button pressed after the process was gone reaches a new service with nothing loaded
        Robolectric.buildService(NotificationSlideService.class, next).create().startCommand(0, 3);

        ServiceController<NotificationSlideService> failing = richPush(app, NotificationSlideService.class, "S", PushHost.url("gone.png"), shown);
        // When the first image fails, the service stops itself.
        assertTrue(PushHost.await(() -> shadowOf(failing.get()).isStoppedBySelf()));
    }

    @Test
    public void animatedPushShowsItsNotificationUntilTheStopReceiverStopsIt() throws Exception {
        Application app = PushHost.app();
        PrefsUtil.putString(app, "noti_receiver_class", NotificationStopReceiver.class.getName());
        // the slide (id 235) is shown first; the animated push (id 236) comes next
        String image = PushHost.image("slide.png", 40, 20, Color.RED);
        ServiceController<NotificationSlideService> slide = richPush(app, NotificationSlideService.class, "S", image);
        assertTrue(PushHost.await(() -> slide.get().getCachedBitmap(image) != null));
        // No image URLs are passed for the animated push.
        richPush(app, NotificationAnimatedService.class, "A");
        ShadowNotificationManager nm = shadowOf(PushHost.notifications());
        // The animated notification, id 236, carries the push title.
        assertEquals("New looks", String.valueOf(nm.getNotification(236).extras.getCharSequence(Notification.EXTRA_TITLE)));
        nm.getNotification(236).contentIntent.send();
        // Idling the main looper runs the broadcast the content intent sent, which must stop
        // NotificationAnimatedService.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationAnimatedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The slide notification, still shown after the animated one arrived, stops its own
        // service the same way.
        nm.getNotification(235).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationSlideService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
