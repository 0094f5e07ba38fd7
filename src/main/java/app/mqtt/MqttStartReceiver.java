/*
 * Handles the MQTT.START and MQTT.FORCE_START broadcasts in the same way. It splits the configured
 * server URL into scheme, host and port, then proceeds only if an app user id is stored. It then
 * creates the shared MqttManager if needed, runs connect, asks the resulting connection to
 * connect, and starts MqttService with the action as an extra. Null intents, empty actions and
 * other actions only produce a warning.
 */
package app.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import apms.ApmsLog;
import apms.PushSettings;

import java.net.URI;

public final class MqttStartReceiver extends BroadcastReceiver {

    /**
     * Empty marker object passed to onConnectRequest.
     */
    public static final class ConnectCallback {

    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String message = null;
        String receivedAction;
        if (intent != null) {
            receivedAction = intent.getAction();
            if (!TextUtils.isEmpty(receivedAction)) {
                if ("MQTT.FORCE_START".equals(receivedAction) || "MQTT.START".equals(receivedAction)) {
                    try {
                        String url = PushSettings.getMqttServerUrl(context);
                        if (TextUtils.isEmpty(url)) {
                            ApmsLog.warn("url is empty");
                            return;
                        }

                        URI uri = new URI(url);
                        String protocol = uri.getScheme();
                        String serverUri = uri.getHost();
                        int serverPort = uri.getPort();

                        String appUserId = PrefsUtil.getString(context, "app_user_id");
                        // With no user id stored, the broadcast is ignored without a log entry.
                        if (!TextUtils.isEmpty(appUserId)) {
                            if (MqttManager.instance == null) {
                                MqttManager.instance = new MqttManager(context);
                            }
                            MqttManager.instance.connect(appUserId, protocol, serverUri, serverPort);
                            if (MqttManager.instance == null) {
                                ApmsLog.error("MQTTBinder is null");
                            }

                            MqttManager.instance.getClass();
                            MqttManager.MqttConnection connection = MqttManager.connection;
                            // connect can clear the connection when its protocol is null, so it is
                            // checked before the connect request.
                            if (connection != null) {
                                connection.onConnectRequest(new ConnectCallback());
                            }
                            // MqttService wakes a dark screen while the connection is made.
                            context.startService(new Intent(context, MqttService.class).putExtra("intentAction", receivedAction));
                        }
                    } catch (Exception e) {
                        // A malformed URL or any failure while connecting is logged here and the
                        // service is not started.
                        ApmsLog.error("Receiver error(mqtt) " + e.getMessage());
                    }
                } else {
                    message = "[ RestartReceiver ] not support action: " + receivedAction;
                }
            } else {
                message = "[ RestartReceiver ] intent action is empty";
            }
        } else {
            message = "[ RestartReceiver ] intent is null";
        }
        if (!TextUtils.isEmpty(message)) {
            ApmsLog.warn(message);
        }
    }
}
