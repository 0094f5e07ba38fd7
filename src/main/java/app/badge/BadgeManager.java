package app.badge;

import android.content.Context;

import androidx.activity.l_2;

import apms.NotificationOptions;
import apms.PushConfig;
import app.messages.MessageDatabase;

/**
 * The push SDK's entry point: one instance per process holding the application context and the
 * SDK database. Config stores the app's push settings where the SDK reads them.
 */
public final class BadgeManager {
    public static BadgeManager instance;

    // The SDK keeps its settings through l_2 on the application context; all three are that context.
    public final Context context;
    public final Context store;
    public final Context preferences;
    public final MessageDatabase database;

    private BadgeManager(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.store = this.context;
        this.preferences = this.context;
        this.database = MessageDatabase.getInstance(this.context);
    }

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
            l_2.k(context, "server_url", System.getProperty("pms.server_url", serverUrl));
            l_2.k(context, "app_key", appKey);
            l_2.k(context, "gcm_project_id", senderId);
            l_2.k(context, "debug_log_flag", logEnabled ? "Y" : "N");
            if (pushConfig != null) {
                // A tap goes to the click activity when one is set, else to the receiver as a broadcast.
                l_2.k(context, "noti_receiver_action", pushConfig.action);
                l_2.k(context, "noti_receiver_class", pushConfig.receiverClass != null ? pushConfig.receiverClass.getName() : null);
                l_2.k(context, "NotificationClickActivityAction", pushConfig.clickAction);
                l_2.k(context, "NotificationClickActivityClass", pushConfig.activityClass != null ? pushConfig.activityClass.getName() : null);
            }
            if (notificationOptions != null) {
                // flagA sound, flagB lights, flagC vibration, flagD badge. Lights have no setting:
                // every notification channel enables them.
                l_2.k(context, "ring_flag", notificationOptions.flagA ? "Y" : "N");
                l_2.k(context, "vibe_flag", notificationOptions.flagC ? "Y" : "N");
                l_2.k(context, "noti_o_badge", notificationOptions.flagD ? "Y" : "N");
            }
        }
    }
}
