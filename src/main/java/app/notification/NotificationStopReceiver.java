/*
 * Stops a rich-push service when a broadcast arrives, but only after checking that it was sent to
 * the configured receiver class with the configured action. The class name comes from PrefsUtil,
 * falling back to a stored value, and the action comes from PushSettings. The richPushType extra
 * then picks which service to stop. Every call logs one line, built in a StringBuilder, with the
 * action and key, or a note when there is no action.
 */
package app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import apms.ApmsLog;
import apms.PushSettings;

import notification.NotificationAnimatedService;

public class NotificationStopReceiver extends BroadcastReceiver {

    public Context context;
    public Intent intent;

    /**
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
        StringBuilder builder = new StringBuilder("[NotificationReceiver] onReceive()");
        if (TextUtils.isEmpty(intent.getAction())) {
            builder.append("intent action is null");
        }
        else {
            builder.append(" action=" + intent.getAction());
            builder.append(" notificationKey=" + intent.getStringExtra("richPushType"));

            String clsName = PrefsUtil.getString(context, "noti_receiver_class");
            if (TextUtils.isEmpty(clsName)) {
                // Used only when the first lookup gives an empty name.
                clsName = PrefsUtil.getStoredString(context, "noti_receiver_class");
            }
            // Compares against the intent's explicit target class, so only broadcasts sent
            // directly to the configured receiver go further.
            if (clsName.equals(intent.getComponent().getClassName())) {
                String serviceAction = PushSettings.getNotiReceiverAction(context);
                // A matching class with a different action only logs.
                if (serviceAction.equals(intent.getAction())) {
                    Intent serviceIntent = null;
                    String notificationKey = intent.getStringExtra("richPushType");
                    if (!TextUtils.isEmpty(notificationKey)) {
                        // "A" stops NotificationAnimatedService and "S" stops NotificationSlideService. Any
                        // other key stops nothing.
                        if ("A".equals(notificationKey)) {
                            serviceIntent = new Intent(context, NotificationAnimatedService.class);
                            context.stopService(serviceIntent);
                        }
                        else if ("S".equals(notificationKey)) {
                            serviceIntent = new Intent(context, NotificationSlideService.class);
                            context.stopService(serviceIntent);
                        }
                    }
                }
            }

        }
        ApmsLog.info(builder.toString());
    }
}
