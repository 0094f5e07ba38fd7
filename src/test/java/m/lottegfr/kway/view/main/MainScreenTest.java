/*
 * Robolectric tests for MainActivity's launch: a splash that stays until the first page starts and
 * then leaves the view tree, a push UUID made once and kept across a restart, and integrity checks
 * that finish the screen with a toast. Hosts.start runs once for the class before any activity is
 * built. closesOnResume builds a normal screen, applies one tampering, then pauses and resumes it,
 * so each check is shown to run again on resume.
 */
package m.lottegfr.kway.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.push.PushPrefs;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @BeforeClass
    public static void hosts() throws Exception {
        // Runs once before every test in the class, so each activity built below already finds it
        // done.
        Hosts.start();
    }

    /** Splash until the four ready flags are set, then the home page; the UUID is made once. */
    @Test
    public void splashFadesOutOverTheHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        Hosts.behindChecks();
        // setup() drives create, start and resume, so the home page has already been requested
        // when the last loaded URL is read below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View splash = activity.findViewById(m.lottegfr.kway.R.id.introLayout);
        assertNotNull(activity.splashScreen.introBg.getDrawable());
        String home = shadowOf(activity.webView).getLastLoadedUrl();
        assertEquals("https://www.shop.example/main", home);

        // The first 2500 ms alone don't end the splash, because no page has started yet; the view
        // must still be visible.
        Hosts.advance(2500);
        assertEquals(View.VISIBLE, splash.getVisibility());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Reporting the page start supplies the missing condition; after the second 2500 ms the
        // splash is detached from its parent, not just hidden.
        client.onPageStarted(activity.webView, home, null);
        Hosts.advance(2500);
        assertNull(splash.getParent());
        Intent started;
        String seen = "";
        // Drains every started intent into one string: class names for intents with a component,
        // extras for the rest, so the notification permission and a MainActivity start can each
        // match through either form.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            seen += started.getComponent() != null ? started.getComponent().getClassName() + " " : started.getExtras() + " ";
        }
        assertTrue(seen, seen.contains("android.permission.POST_NOTIFICATIONS") && seen.contains(MainActivity.class.getName()));

        // The stored UUID must be non-empty and equal MainApplication.uuid; the pause, stop,
        // start, resume cycle then shows a restart reuses it rather than making a new one.
        String uuid = PushPrefs.getInstance(app).getUUID();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, MainApplication.uuid);
        controller.pause().stop().start().resume();
        assertEquals(uuid, PushPrefs.getInstance(app).getUUID());
    }

    /** Installed not from the store (none, or another installer): the screen closes at once. */
    @Test
    public void installerNotFromStoreClosesTheApp() {
        // With dev-keys tags and no installer recorded, the screen finishes during setup before
        // webView is assigned, hence the null check.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "dev-keys");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("앱이 변조되어 실행을 종료합니다."));
        assertNull(activity.webView);

        // Second case: an installer that is set but not the store also finishes a freshly built
        // screen.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.example.sideload");
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void rootedDeviceClosesTheAppOnResume() {
        closesOnResume(activity -> ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys"),
                "비정상 디바이스로 앱을 실행하여 종료합니다.");
    }

    @Test
    public void changedLabelClosesTheAppOnResume() {
        closesOnResume(activity -> shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.nonLocalizedLabel = "Other", "앱 이름이 변조되어 앱을 종료합니다.");
    }

    @Test
    public void changedPackageClosesTheAppOnResume() {
        // Replaces the activity's base context with a wrapper, so only calls made through the
        // activity report the other package name.
        closesOnResume(activity -> ReflectionHelpers.setField(activity, "mBase", new ContextWrapper(activity.getBaseContext()) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        }), "패키지가 변조되어 앱을 종료합니다.");
    }

    /**
     * tamper runs on a screen that passed every check and is not finishing, so the final
     * assertions prove the check repeats on resume; message is compared with the latest toast
     * only.
     */
    private static void closesOnResume(java.util.function.Consumer<MainActivity> tamper, String message) {
        Hosts.behindChecks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(controller.get().isFinishing());
        tamper.accept(controller.get());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
