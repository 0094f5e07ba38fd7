/*
 * Tests the first-start permission flow between MainActivity and PermissionActivity. The consent
 * dialog sets the push choices, the confirm button asks for four screen permissions through
 * PermissionRequestActivity, and an intent with permission=true brings the user back to main,
 * which then asks for phone state and records that the popup was shown. started scans the
 * application's started intents for one class, and answer plays the platform's part for the latest
 * request. The first test ends by checking that a later launch skips the permission screen.
 */
package m.lottegfr.kway.view.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.R;
import m.lottegfr.kway.view.main.MainActivity;
import permissions.PermissionRequestActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String[] SCREEN_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the flow writes; the tests read choices and flags straight from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("cmt_preference", 0);

    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Test
    public void firstStartAgreeAndGrantReturnsToMainOnce() {
        Hosts.behindChecks();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's setup must have started the permission screen; that intent builds it.
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, started(PermissionActivity.class)).setup().get();

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click is done before prefs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing turns all four on, read in the order push, marketing, message, night.
        assertEquals("YYYY", prefs.getString("pushYn", "") + prefs.getString("mktPushYn", "")
                + prefs.getString("msgPushYn", "") + prefs.getString("nightPushYn", ""));
        assertTrue(prefs.getBoolean("pushAsk", false));
        // A follow-up dialog titled with app_name_ko appears after agreeing.
        assertEquals(app.getString(R.string.app_name_ko), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        screen.findViewById(R.id.permissionConfirm).performClick();
        // All requested permissions are granted; the array proves the exact four in their order.
        assertArrayEquals(SCREEN_PERMISSIONS, answer(true));
        Intent back = started(MainActivity.class);
        assertEquals("true", back.getStringExtra("permission"));
        assertTrue(screen.isFinishing());

        // Counted first so only requests sent after the return are searched.
        int before = Hosts.pms.requests().size();
        main.newIntent(back);
        // Back on main with permission=true, the next request is just READ_PHONE_STATE.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, answer(true));
        assertTrue(prefs.getBoolean("permissionPopup", false));
        assertTrue(prefs.getBoolean("push_able", false));
        // pushAsk: the push choices go to the push API stand-in
        assertTrue(Hosts.waitFor(() -> Hosts.pms.requests().stream().skip(before)
                .anyMatch(r -> "setConfig.m".equals(r.optString("endpoint")))));

        // A second launch starts no permission screen: started returns null once the intents run
        // out.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(started(PermissionActivity.class));
    }

    @Test
    public void denyKeepsMarketingOffAndDeniedPermissionsStillReturn() {
        Hosts.behindChecks();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, started(PermissionActivity.class)).setup().get();

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining leaves only marketing off (YNYY) and adds no further dialog.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YNYY", prefs.getString("pushYn", "") + prefs.getString("mktPushYn", "")
                + prefs.getString("msgPushYn", "") + prefs.getString("nightPushYn", ""));
        assertTrue(prefs.getBoolean("pushAsk", false));
        assertFalse(consent.isShowing());
        assertSame(consent, ShadowDialog.getLatestDialog()); // no follow-up dialog

        screen.findViewById(R.id.permissionConfirm).performClick();
        // Denying all still finishes the screen and returns to main with permission=true.
        assertArrayEquals(SCREEN_PERMISSIONS, answer(false));
        Intent back = started(MainActivity.class);
        assertEquals("true", back.getStringExtra("permission"));
        assertTrue(screen.isFinishing());

        main.newIntent(back);
        // Denying phone state sets pushPermissionAsk and keeps push_able false; reading with
        // default true shows false is stored, not missing.
        answer(false);
        assertTrue(prefs.getBoolean("permissionPopup", false));
        assertTrue(prefs.getBoolean("pushPermissionAsk", false));
        assertFalse(prefs.getBoolean("push_able", true));
    }

    private Intent started(Class<?> type) {
        Intent next;
        // Non-matching intents are consumed as the scan passes them, so a later call can't find
        // them; null when none match.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** The platform's answer to the pending request: the user grants or denies all; returns what was asked. */
    private String[] answer(boolean grant) {
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, started(PermissionRequestActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        if (grant) shadowOf(app).grantPermissions(asked.requestedPermissions);
        else shadowOf(app).denyPermissions(asked.requestedPermissions);
        // Results are read back from the app's permission state, so each entry matches the grant
        // or denial just applied.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = app.checkSelfPermission(asked.requestedPermissions[i]);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked.requestedPermissions;
    }
}
