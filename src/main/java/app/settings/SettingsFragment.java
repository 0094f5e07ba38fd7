package app.settings;

import inflate.PreferenceXmlLoader;

import text.TextConcat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.k_2;
import androidx.activity.l_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.b_2;
import androidx.preference.e_2;

import appinfo.AppVersion;
import appinfo.BuildFlags;

import app.push.PushPrefs;
import app.util.AppLogger;

import badge.BadgeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.R;

import model.AppInfoModel;
import model.PushModel;

import ui.SettingsActivity;

/**
 * Settings screen with four push switches, a version row and a dev row. Each switch change saves
 * its Y/N flag and shows a confirmation dialog whose button sends all flags.
 */
public final class SettingsFragment extends b_2 {

    public final Context appContext;
    public final Boolean pushDefault;
    public final Boolean marketingDefault;
    public final Boolean infoDefault;
    public final Boolean nightDefault;
    public SharedPreferences prefs;
    public String summaryText;
    public SwitchPreferenceCompat pushSwitch;

    public SwitchPreferenceCompat marketingSwitch;

    public SwitchPreferenceCompat infoSwitch;

    public SwitchPreferenceCompat nightSwitch;
    public PreferenceScreen versionScreen;

    public PreferenceChangeListener prefListener;

    /**
     * Switch states come from pushModel as it stood at construction, and b0 applies them over the
     * stored values.
     */
    public SettingsFragment(SettingsActivity context, PushModel pushModel) {
        this.summaryText = "";
        this.prefListener =  new PreferenceChangeListener();
        this.appContext = context;
        this.pushDefault = pushModel.isPush();
        this.marketingDefault = pushModel.isMktPush();
        this.infoDefault = pushModel.isMsgPush();
        this.nightDefault = pushModel.isNightPush();
    }

    @Override
    public final void L(View view, Bundle bundle) {
        super.L(view, bundle);
    }

    @Override
    public final void b0(String str) {
        PreferenceGroup group;
        // The manager exists only after the base onCreate, so building the screen earlier is
        // rejected.
        e_2 manager = this.d0;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = W();
        // This flag is set only while the XML is inflated and attached, and cleared afterwards.
        manager.e = true;
        PreferenceXmlLoader loader = new PreferenceXmlLoader(context, manager);
        XmlResourceParser xml = context.getResources().getXml(m.lottegfr.kway.R.xml.root_preferences);
        try {
            group = loader.load(xml);
        } finally {
            // The parser is closed even if inflation throws.
            xml.close();
        }
        PreferenceScreen preferenceScreen = (PreferenceScreen) group;
        Preference preference = preferenceScreen;
        preference.m(manager);
        SharedPreferences.Editor editor = manager.d;
        // Edits collected during attach are written once, asynchronously.
        if (editor != null) {
            editor.apply();
        }
        manager.e = false;
        // A non-null key roots the screen at that nested PreferenceScreen, and any other kind of
        // preference under that key is rejected.
        if (str != null) {
            Preference findPreferenceInHierarchy = preferenceScreen.z(str);
            if (!(findPreferenceInHierarchy instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(TextConcat.join("Preference object with key ", str, " is not a PreferenceScreen"));
            }
           preference = findPreferenceInHierarchy;
        }
        PreferenceScreen preferenceScreen2 = (PreferenceScreen) preference;
        e_2 manager2 = this.d0;
        PreferenceGroup preferenceGroup = manager2.g;
        boolean screenChanged;
        // The old root is detached only when the root actually changes; the same screen is left
        // bound.
        if (preferenceScreen2 != preferenceGroup) {
            if (preferenceGroup != null) {
                preferenceGroup.p();
            }
            manager2.g =  preferenceScreen2;
            screenChanged = true;
        } else {
            screenChanged = false;
        }
        // Schedule binding of the new screen once the view exists
        if (screenChanged && preferenceScreen2 != null) {
            this.f0 = true;
            if (this.g0) {
                Handler handler = this.i0;
                // At most one bind message is queued, so repeated calls do not stack.
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }

        // Both versions must parse as single decimals, or NumberFormatException is thrown. As
        // doubles "1.10" is 1.1, which is less than "1.9". A missing server version defaults to
        // "0", so any non-negative local version shows newVersion.
        double localVersion = Double.parseDouble(AppVersion.getVersionName(this.appContext));
        double serverVersion = Double.parseDouble(PushPrefs.getInstance(this.appContext).prefs.getString("netVersion", "0"));

        (pushSwitch = (SwitchPreferenceCompat) a("pushYn")).z(this.pushDefault);
        (marketingSwitch = (SwitchPreferenceCompat) a("mktPushYn")).z(this.marketingDefault);
        (infoSwitch = (SwitchPreferenceCompat) a("msgPushYn")).z(this.infoDefault);
        (nightSwitch = (SwitchPreferenceCompat) a("nightPushYn")).z(this.nightDefault);

        PreferenceScreen versionPref = (PreferenceScreen) a("app_version");
        this.versionScreen = versionPref;
        String versionTitle = "현재버전  " + AppVersion.getVersionName(this.appContext);
        // Title and summary are reassigned, with j() called, only when the text differs.
        if (!TextUtils.equals(versionTitle, versionPref.q)) {
            versionPref.q = versionTitle;
            versionPref.j();
        }

        Preference appPref = this.versionScreen;
        String versionText = t(localVersion >= serverVersion ? R.string.newVersion : R.string.oldVersion);
        // A summary set directly is refused once a SummaryProvider is installed.
        if (appPref.U != null) {
            throw new IllegalStateException("Preference already has a SummaryProvider set.");
        }
        if (!TextUtils.equals(appPref.r, versionText)) {
            appPref.r = versionText;
            appPref.j();
        }

        Preference devPref = (PreferenceScreen) a("dev");
        // The dev row is visible only in non-release builds.
        boolean devVisible = !BuildFlags.isRelease;
        if (devPref.F != devVisible) {
            devPref.F = devVisible;
            Preference.c changeListener = devPref.P;
            if (changeListener != null) {
                androidx.preference.c adapter = (androidx.preference.c) changeListener;
                Handler handler = adapter.g;
                Runnable runnable = adapter.h;
                // Remove, then post, so at most one refresh runnable is pending.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            }
        }

        // F and H dereference prefs, so it must be assigned here, before they run.
        Context hostContext = k();
        (prefs = hostContext.getSharedPreferences(hostContext.getPackageName() + "_preferences", 0)).edit();
    }

    @Override
    public final void F() {
        ((b_2) this).M = true;
        // Unregister before the references are dropped.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
        this.prefListener = null;
        this.prefs = null;
    }

    @Override
    public final void H() {
        ((b_2) this).M = true;
        // Registration here is paired with unregistration in F.
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefListener);
    }

    public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Fires for every key in the file. Keys other than the four switches skip the switch
            // block but still open a dialog with the previous summaryText.
            AppLogger.logDebugMessage(appContext, "onSharedPreferenceChanged", new Object[]{key,  " ," + prefs.getBoolean(key, false)});

            Boolean agreed = prefs.getBoolean(key, false);
            String agreeText = "동의";
            String disagreeText = "미동의";
            String currentDate = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(new Date());
            switch (key) {
                case "pushYn":
                    // The switch is synced to the stored value before its state W is read for the
                    // message.
                    pushSwitch.z(agreed);
                    summaryText = k_2.a(new StringBuilder("").append(currentDate).append("\n푸시 알림 수신에 "),
                            !pushSwitch.W ? disagreeText : agreeText, " 하셨습니다.");
                    // Flags are stored as "Y" or "N".
                    PushPrefs.getInstance(appContext).setAllPushYn(agreed ? "Y" : "N");
                    break;

                case "mktPushYn":
                    marketingSwitch.z(agreed);
                    summaryText = k_2.a(new StringBuilder("").append(currentDate).append("\n푸시 마케팅 알림 수신에 "),
                            !marketingSwitch.W ? disagreeText : agreeText, " 하셨습니다.");
                    PushPrefs.getInstance(appContext).setMarketingPushYn(agreed ? "Y" : "N");
                    break;

                case "msgPushYn":
                    infoSwitch.z(agreed);
                    summaryText = k_2.a(new StringBuilder("").append(currentDate).append("\n푸시 정보성 알림 수신에 "),
                            !infoSwitch.W ? disagreeText : agreeText, " 하셨습니다.");
                    PushPrefs.getInstance(appContext).setMessagePushYn(agreed ? "Y" : "N");
                    break;

                case "nightPushYn":
                    nightSwitch.z(agreed);
                    summaryText = k_2.a(new StringBuilder("").append(currentDate).append("\n야간 알림 수신에 "),
                            !nightSwitch.W ? disagreeText : agreeText, " 하셨습니다.");
                    PushPrefs.getInstance(appContext).setNightPushYn(agreed ? "Y" : "N");
                    break;
            }

            Context context = appContext;
            String title = context.getResources().getString(R.string.app_name_ko);
            String message = summaryText;

            AppInfoModel.AppInfoModelBuilder builder = AppInfoModel.builder();
            String registrationId = l_2.b(BadgeManager.getInstance(context).store, "registration_id");
            AppInfoModel.AppInfoModelBuilder tokenBuilder = builder
                    .tokenVal(TextUtils.isEmpty(registrationId) ? "noToken" : registrationId);
            MainApplication.getInstance();
            AppInfoModel request = tokenBuilder
                    .tokenKey(MainApplication.defaultText)
                    .appNo(PushPrefs.getInstance(context).getAppNo())
                    .pushRcvYn(PushPrefs.getInstance(context).getPushYn())
                    .pushAdvertRcvYn(PushPrefs.getInstance(context).prefs.getString("mktPushYn", "N"))
                    .pushInfoRcvYn(PushPrefs.getInstance(context).prefs.getString("msgPushYn", "N"))
                    .nightPushRcvYn(PushPrefs.getInstance(context).prefs.getString("nightPushYn", "N"))
                    .build();

            // The request is sent only if the positive button is pressed. Otherwise the flag stays
            // saved locally but is not sent.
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
