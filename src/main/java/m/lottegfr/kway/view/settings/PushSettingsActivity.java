/*
 * Push settings screen. It reads the four push choices from PushPrefs, converts each Y/N string
 * with PushSettingsManager.parseYesNo, and passes them in one PushModel to a new SettingsFragment
 * placed in the settings container.
 */
package m.lottegfr.kway.view.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.push.PushPrefs;
import app.push.PushSettingsManager;
import app.settings.SettingsFragment;
import m.lottegfr.kway.R;
import model.PushModel;

/**
 * Push settings screen: shows SettingsFragment with the choices stored in PushPrefs.
 */
public class PushSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SettingsFragment has no no-arg constructor, so a saved fragment is not restored; a new one
        // is added below.
        super.onCreate(null);
        setContentView(R.layout.activity_settings);
        PushPrefs prefs = PushPrefs.getInstance(this);
        // Missing marketing, message and night keys read as "N". The main push flag comes from
        // getPushYn.
        PushModel pushModel = new PushModel(
                PushSettingsManager.parseYesNo(prefs.getPushYn()),
                PushSettingsManager.parseYesNo(prefs.prefs.getString("mktPushYn", "N")),
                PushSettingsManager.parseYesNo(prefs.prefs.getString("msgPushYn", "N")),
                PushSettingsManager.parseYesNo(prefs.prefs.getString("nightPushYn", "N")));
        // replace swaps out anything already in the container. commit runs the change later, not
        // right away.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingsContainer, new SettingsFragment(this, pushModel))
                .commit();
    }
}
