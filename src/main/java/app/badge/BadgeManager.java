/*
 * Process-wide singleton made by getInstance from any context. It keeps the application context,
 * or the given context when there is none, and the MessageDatabase opened on it. Config is filled
 * in by the app, and its initialize method writes each field to PrefsUtil under fixed keys, with
 * flags as "Y" or "N" and classes by name. Config takes its own context and does not use the
 * singleton.
 */
package app.badge;

import android.content.Context;

import androidx.activity.PrefsUtil;

import apms.NotificationOptions;
import apms.PushConfig;
import app.messages.MessageDatabase;

/**
 * The push SDK's entry point: one instance per process holding the application context and the
 * SDK database. Config stores the app's push settings where the SDK reads them.
 */
public final class BadgeManager {
    /**
     * Made on the first getInstance call and never replaced, so the context passed to later calls
     * is ignored.
     */
    public static BadgeManager instance;

    // The SDK keeps its settings through PrefsUtil on the application context; all three are that
    // context.
    public final Context context;
    public final Context store;
    public final Context preferences;
    public final MessageDatabase database;

    private BadgeManager(Context context) {
        Context appContext = context.getApplicationContext();
        // When no application context is returned, the given context is kept instead.
        this.context = appContext != null ? appContext : context;
        this.store = this.context;
        this.preferences = this.context;
        this.database = MessageDatabase.getInstance(this.context);
    }

    /**
     * synchronized, so two threads cannot both see null and build two instances.
     */
    public static synchronized BadgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeManager(context);
        }
        return instance;
    }

    public static class Config {
        public String senderId;
        public String serverUrl;
        public String appKey;
        public String appName;
        public boolean logEnabled;
        public boolean autoStart;
        public boolean enabled;
        public PushConfig pushConfig;
        public NotificationOptions notificationOptions;

        /**
         * Stores the settings under the keys the SDK reads. Unset (null) values leave the stored
         * ones as they are. The system property "pms.server_url", when set, replaces serverUrl.
         */
        public void initialize(Context context) {
            // The property takes priority even when serverUrl is set.
            PrefsUtil.putString(context, "server_url", System.getProperty("pms.server_url", serverUrl));
            PrefsUtil.putString(context, "app_key", appKey);
            PrefsUtil.putString(context, "gcm_project_id", senderId);
            // Unlike the strings, the boolean flags are always written, and a field left false is
            // stored as "N".
            PrefsUtil.putString(context, "debug_log_flag", logEnabled ? "Y" : "N");
            if (pushConfig != null) {
                // A tap goes to the click activity when one is set, else to the receiver as a broadcast.
                PrefsUtil.putString(context, "noti_receiver_action", pushConfig.action);
                // Only the class name is stored; a null class stores null under this key as well.
                PrefsUtil.putString(context, "noti_receiver_class", pushConfig.receiverClass != null ? pushConfig.receiverClass.getName() : null);
                PrefsUtil.putString(context, "NotificationClickActivityAction", pushConfig.clickAction);
                PrefsUtil.putString(context, "NotificationClickActivityClass", pushConfig.activityClass != null ? pushConfig.activityClass.getName() : null);
            }
            if (notificationOptions != null) {
                // Lights have no setting: every notification channel enables them.
                PrefsUtil.putString(context, "ring_flag", notificationOptions.soundEnabled ? "Y" : "N");
                PrefsUtil.putString(context, "vibe_flag", notificationOptions.vibrateEnabled ? "Y" : "N");
                PrefsUtil.putString(context, "noti_o_badge", notificationOptions.badgeEnabled ? "Y" : "N");
            }
        }
    }
}
