/*
 * Push notification settings screen showing four consent switches, the app version with whether it
 * is current, and an entry that appears only outside release builds. onCreatePreferences inflates
 * the XML, applies the consent values captured by the constructor, and stores the package-named
 * shared preferences. onResume registers PreferenceChangeListener on those preferences and
 * onDestroy unregisters it. Each change to a consent key syncs its switch, writes Y or N to
 * PushPrefs, builds a dated message and an AppInfoModel request, and shows a dialog whose confirm
 * button sends that request.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.PrefsUtil;
import androidx.activity.StringBuilderUtil;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.config.DeviceUtil;
import appinfo.BuildFlags;

import app.push.PushPrefs;
import app.util.AppLogger;

import app.badge.BadgeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.R;

import model.AppInfoModel;
import model.PushModel;

import m.lottegfr.kway.view.settings.PushSettingsActivity;

public final class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * The activity passed to the constructor; it is used for PushPrefs, DeviceUtil, resources and
     * the dialog, while prefs is obtained through getContext().
     */
    public final Context appContext;
    public final Boolean pushDefault;
    public final Boolean marketingDefault;
    public final Boolean infoDefault;
    public final Boolean nightDefault;
    public SharedPreferences prefs;
    /**
     * Holds the message built for the last handled key. It starts empty, so a change to any other
     * key shows the previous message, or an empty one.
     */
    public String summaryText;
    /**
     * Found in onCreatePreferences by key pushYn; the listener sets it to match the stored value.
     */
    public SwitchPreferenceCompat pushSwitch;

    public SwitchPreferenceCompat marketingSwitch;

    public SwitchPreferenceCompat infoSwitch;

    public SwitchPreferenceCompat nightSwitch;
    public PreferenceScreen versionScreen;

    /**
     * SharedPreferences keeps only a weak reference to its listeners, so this field keeps the
     * listener alive while it is registered.
     */
    public PreferenceChangeListener prefListener;

    /**
     * Switch states come from pushModel as it stood at construction, and onCreatePreferences applies them over the
     * stored values.
     */
    public SettingsFragment(PushSettingsActivity context, PushModel pushModel) {
        this.summaryText = "";
        this.prefListener =  new PreferenceChangeListener();
        this.appContext = context;
        this.pushDefault = pushModel.isPush();
        this.marketingDefault = pushModel.isMktPush();
        this.infoDefault = pushModel.isMsgPush();
        this.nightDefault = pushModel.isNightPush();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        // Must run before the findPreference calls, which search the hierarchy inflated here.
        setPreferencesFromResource(R.xml.root_preferences, str);

        // Versions are compared number by number ("1.10" is newer than "1.9"); a part that is not
        // a plain number throws NumberFormatException. A missing server version defaults to "0",
        // so any local version shows newVersion.
        String localVersion = DeviceUtil.getAppVersion(this.appContext);
        String serverVersion = PushPrefs.getInstance(this.appContext).prefs.getString("netVersion", "0");

        (pushSwitch = findPreference("pushYn")).setChecked(this.pushDefault);
        (marketingSwitch = findPreference("mktPushYn")).setChecked(this.marketingDefault);
        (infoSwitch = findPreference("msgPushYn")).setChecked(this.infoDefault);
        (nightSwitch = findPreference("nightPushYn")).setChecked(this.nightDefault);

        PreferenceScreen versionPref = findPreference("app_version");
        this.versionScreen = versionPref;
        // Title is the label followed by two spaces and the version; e.g. version 2.1 gives "현재버전
        // 2.1".
        String versionTitle = "현재버전  " + DeviceUtil.getAppVersion(this.appContext);
        // Title and summary are reassigned only when the text differs.
        if (!TextUtils.equals(versionTitle, versionPref.getTitle())) {
            versionPref.setTitle(versionTitle);
        }

        // A result of zero or more picks newVersion: local "2.0" against server "2.0" gives 0, so
        // newVersion; local "1.2" against server "1.3" is negative, so oldVersion.
        String versionText = getString(DeviceUtil.compareVersions(localVersion, serverVersion) >= 0 ? R.string.newVersion : R.string.oldVersion);
        // Same condition under which androidx rejects setSummary. It is checked before the texts
        // are compared, so a preference backed by a provider fails here even when the summary
        // already matches.
        if (versionPref.getSummaryProvider() != null) {
            throw new IllegalStateException("Preference already has a SummaryProvider set.");
        }
        if (!TextUtils.equals(versionPref.getSummary(), versionText)) {
            versionPref.setSummary(versionText);
        }

        Preference devPref = findPreference("dev");
        // The dev entry shows only when BuildFlags.isRelease is false.
        boolean devVisible = !BuildFlags.isRelease;
        if (devPref.isVisible() != devVisible) {
            devPref.setVisible(devVisible);
        }

        // onResume and onDestroy dereference prefs, so it must be assigned here, before they run.
        Context hostContext = getContext();
        (prefs = hostContext.getSharedPreferences(hostContext.getPackageName() + "_preferences", Context.MODE_PRIVATE)).edit();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering needs both prefs and prefListener, so it runs before either field is
        // nulled.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
        this.prefListener = null;
        this.prefs = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onDestroy.
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefListener);
    }

    /**
     * Inner class so it can reach the fragment's switches, appContext and summaryText.
     */
    public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // getBoolean throws ClassCastException if the changed key holds a value that is not a
            // boolean.
            AppLogger.logDebugMessage(appContext, "onSharedPreferenceChanged", new Object[]{key,  " ," + prefs.getBoolean(key, false)});

            // A missing key reads as false; e.g. removing pushYn turns its switch off and stores
            // "N".
            Boolean agreed = prefs.getBoolean(key, false);
            String agreeText = "동의";
            String disagreeText = "미동의";
            // Zero-padded year, month and day, each followed by a Korean unit suffix, in the
            // default locale.
            String currentDate = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(new Date());
            // Only the four consent keys update a switch, the message and PushPrefs. Any other key
            // skips the switch but still builds a request and shows the dialog.
            switch (key) {
                case "pushYn":
                    // The switch is synced to the stored value before its checked state is read for the
                    // message.
                    pushSwitch.setChecked(agreed);
                    summaryText = StringBuilderUtil.appendAndBuild(new StringBuilder("").append(currentDate).append("\n푸시 알림 수신에 "),
                            !pushSwitch.isChecked() ? disagreeText : agreeText, " 하셨습니다.");
                    // The request built below reads consent back from PushPrefs, so this write
                    // must come before it.
                    PushPrefs.getInstance(appContext).setAllPushYn(agreed ? "Y" : "N");
                    break;

                case "mktPushYn":
                    marketingSwitch.setChecked(agreed);
                    summaryText = StringBuilderUtil.appendAndBuild(new StringBuilder("").append(currentDate).append("\n푸시 마케팅 알림 수신에 "),
                            !marketingSwitch.isChecked() ? disagreeText : agreeText, " 하셨습니다.");
                    PushPrefs.getInstance(appContext).setMarketingPushYn(agreed ? "Y" : "N");
                    break;

                case "msgPushYn":
                    infoSwitch.setChecked(agreed);
                    summaryText = StringBuilderUtil.appendAndBuild(new StringBuilder("").append(currentDate).append("\n푸시 정보성 알림 수신에 "),
                            !infoSwitch.isChecked() ? disagreeText : agreeText, " 하셨습니다.");
                    PushPrefs.getInstance(appContext).setMessagePushYn(agreed ? "Y" : "N");
                    break;

                case "nightPushYn":
                    nightSwitch.setChecked(agreed);
                    summaryText = StringBuilderUtil.appendAndBuild(new StringBuilder("").append(currentDate).append("\n야간 알림 수신에 "),
                            !nightSwitch.isChecked() ? disagreeText : agreeText, " 하셨습니다.");
                    PushPrefs.getInstance(appContext).setNightPushYn(agreed ? "Y" : "N");
                    break;
            }

            Context context = appContext;
            String title = context.getResources().getString(R.string.app_name_ko);
            String message = summaryText;

            // An empty or missing registration id is sent as "noToken".
            String registrationId = PrefsUtil.getString(BadgeManager.getInstance(context).store, "registration_id");
            // Built from PushPrefs after this change; a flag that was never stored is sent as "N".
            // It is sent only when the confirm button is pressed.
            AppInfoModel request = AppInfoModel.builder()
                    .tokenVal(TextUtils.isEmpty(registrationId) ? "noToken" : registrationId)
                    .tokenKey(MainApplication.getInstance().uuid)
                    .appNo(PushPrefs.getInstance(context).getAppNo())
                    .pushRcvYn(PushPrefs.getInstance(context).getPushYn())
                    .pushAdvertRcvYn(PushPrefs.getInstance(context).prefs.getString("mktPushYn", "N"))
                    .pushInfoRcvYn(PushPrefs.getInstance(context).prefs.getString("msgPushYn", "N"))
                    .nightPushRcvYn(PushPrefs.getInstance(context).prefs.getString("nightPushYn", "N"))
                    .build();

            // Only the positive button sends the request; the PushPrefs values were already
            // written whatever the user does with the dialog.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("확인", new ConfirmClickListener(
                            SettingsFragment.this,
                            context,
                            request
                    ))
                    .create();
            dialog.show();
        }

    }
}
