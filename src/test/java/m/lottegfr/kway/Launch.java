/*
 * Launches the app as a run rather than a check. After the servers start, it resolves the launcher
 * activity from the package manager's launch intent, builds it through Robolectric, waits for the
 * push server to hold a device with an app user id, and lets 6 s of delayed work run. It then
 * prints lines beginning with "==" for started activities, shown toasts, visible texts and web
 * view URLs, posted notifications and the devices on the push server. It asserts nothing, so a
 * problem shows only as an exception or a missing line.
 */
package m.lottegfr.kway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way its host does, with Robolectric as the host: the stand-ins in
 * stubs/server run on this machine, the application is created, and the manifest's launcher
 * activity is launched; then it prints what the screen shows. Run:
 * mvn -B test -Dtest=Launch
 * (with -Dlaunch.behindChecks=true it begins behind the installer and root checks, as a test does).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property and is false unless the value is "true",
        // ignoring case.
        if (Boolean.getBoolean("launch.behindChecks")) Hosts.behindChecks();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // waitFor's result is ignored, so after 10 s the run carries on and prints whatever state
        // exists.
        Hosts.waitFor(() -> !Hosts.pms.devices().isEmpty() && Hosts.pms.devices().get(0).appUserId != null);
        // 6000 ms of looper time lets the splash and setup runnables run.
        Hosts.advance(6000);

        System.out.println("== launched: " + activity.getLocalClassName() + (activity.isFinishing() ? " (finishing)" : ""));
        Intent next;
        // getNextStartedActivity removes each intent as it returns it, so the loop ends with the
        // queue empty. An intent without a component prints its action instead.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("== started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()) + " " + next.getExtras());
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // The toast text is read through reflection from a field of its shadow.
            System.out.println("== toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        print(activity.getWindow().getDecorView());
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (stubs.push.PushApiServer.Device device : Hosts.pms.devices()) {
            System.out.println("== push server stand-in: device " + device.uuid + " registered, appUserId " + device.appUserId
                    + ", pushToken " + device.pushToken);
        }
    }

    private static void print(View view) {
        // Returning here skips an invisible view's whole subtree, including any children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println("== web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("== text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
