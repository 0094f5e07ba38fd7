/*
 * Tests the push settings screen: its SettingsFragment shows stored choices as switches and a
 * version row compared with netVersion, and toggling the marketing row saves the choice and shows
 * a notice whose confirm sends the flags to the push server. The first test waits for app_user_id
 * before writing prefs, since server records are looked up by it; the second changes the installed
 * version name to check the comparison.
 */
package m.lottegfr.kway.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.PrefsUtil;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.push.PushPrefs;
import app.settings.SettingsFragment;
import m.lottegfr.kway.Hosts;
import m.lottegfr.kway.R;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsActivityTest {
    @BeforeClass
    public static void hosts() throws Exception {
        Hosts.start();
    }

    @Test
    public void showsStoredChoicesAndSendsAToggle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asserted as a wait, so a run before registration fails here rather than at the server
        // lookup.
        assertTrue(Hosts.waitFor(() -> !PrefsUtil.getString(app, "app_user_id").isEmpty()));
        PushPrefs prefs = PushPrefs.getInstance(app);
        // setAllPushYn turns on the first three switches, and night off makes YYYN.
        prefs.setAllPushYn("Y");
        prefs.setNightPushYn("N");
        prefs.editor.putString("netVersion", "1.1").apply();

        ActivityController<PushSettingsActivity> screen = Robolectric.buildActivity(PushSettingsActivity.class).setup();
        SettingsFragment settings = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        String shown = "";
        for (String key : new String[]{"pushYn", "mktPushYn", "msgPushYn", "nightPushYn"}) {
            shown += ((SwitchPreferenceCompat) settings.findPreference(key)).isChecked() ? "Y" : "N";
        }
        assertEquals("YYYN", shown);
        // Installed 1.0 against netVersion 1.1 is shown as oldVersion.
        assertEquals("현재버전  1.0", settings.findPreference("app_version").getTitle().toString());
        assertEquals(app.getString(R.string.oldVersion), settings.findPreference("app_version").getSummary().toString());

        screen.pause().stop().restart().start().resume(); // the user leaves and comes back
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = settings.getListView();
        // Rows are found by title text among the bound child views; the marketing row is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("광고성 정보 알림".contentEquals(((TextView) row.findViewById(android.R.id.title)).getText())) row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is saved as N at once, before the notice is confirmed.
        assertEquals("N", prefs.prefs.getString("mktPushYn", ""));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name_ko), shadowOf(notice).getTitle());
        assertTrue(shadowOf(notice).getMessage().toString().endsWith("푸시 마케팅 알림 수신에 미동의 하셨습니다."));

        int before = Hosts.pms.requests().size();
        // Confirming the notice sends setConfig; mktFlag becomes N while msgFlag stays Y.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Hosts.waitFor(() -> Hosts.pms.requests().stream().skip(before)
                .anyMatch(r -> "setConfig.m".equals(r.optString("endpoint")))));
        assertEquals("N", Hosts.pms.device(PrefsUtil.getString(app, "app_user_id")).mktFlag);
        assertEquals("Y", Hosts.pms.device(PrefsUtil.getString(app, "app_user_id")).msgFlag);
    }

    /** Versions compare number by number: the installed 1.10 is newer than the server's 1.9.2. */
    @Test
    public void versionRowComparesEachNumber() {
        Application app = RuntimeEnvironment.getApplication();
        // 1.10 against 1.9.2: compared as numbers, 10 beats 9 at the second place, whereas as text
        // "1.10" would sort first.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        PushPrefs.getInstance(app).editor.putString("netVersion", "1.9.2").apply();
        SettingsFragment settings = (SettingsFragment) Robolectric.buildActivity(PushSettingsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        assertEquals(app.getString(R.string.newVersion), settings.findPreference("app_version").getSummary().toString());
    }
}
