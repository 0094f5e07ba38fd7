/*
 * Keeps one process-wide MQTT connection in static fields and drives its lifecycle. connect
 * records the user id and app key and builds the server URL. It then creates, reuses or replaces
 * the MqttConnection, depending on whether the protocol changed. MqttConnection wraps a Paho async
 * client: after connecting it subscribes to a topic named by the user id and broadcasts each
 * message payload to the push receiver. It disconnects itself after keepAlive seconds without
 * traffic, through a main-looper handler. Static userId, appKey and closeMessageId are read by the
 * connection code, so connect must set them before a connection builds options or connects.
 */
package app.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import apms.ApmsLog;
import apms.PrefsStore;

import com.valtarel.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class MqttManager {
    /**
     * The handler's message code for the idle close; connect reads it from preferences, adds one
     * and stores it back.
     */
    public static int closeMessageId;
    public static MqttManager instance;
    /**
     * The single live connection; connect replaces it when the protocol changes and clears it when
     * its protocol is null.
     */
    public static MqttConnection connection;
    /**
     * Used as the MQTT client id, the subscribe topic, the user name and the user context of the
     * connect and disconnect tokens.
     */
    public static String userId;
    /**
     * Sent as the connection password.
     */
    public static String appKey;
    public PrefsStore preferences;
    public String serverUrl;
    public final Context context;

    /**
     * One Paho client with its options, callbacks and idle-close timer; the client and options are
     * built lazily and reused across reconnects.
     */
    public static final class MqttConnection {
        public final Context context;
        public final String protocol;
        public final String serverUrl;
        public MqttConnectOptions connectOptions;
        public MqttAsyncClient client;
        /**
         * Sixty seconds, used both as the MQTT keep-alive interval and as the idle time before
         * scheduleClose disconnects.
         */
        public final int keepAlive;
        public final IMqttActionListener connectListener;
        public final MqttCallback callback;
        public final Handler closeHandler;

        public MqttConnection(Context context, String protocol, String url) {
            this.connectListener = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Listens on the app user's own topic, then arms the idle close.
                    try {
                        // Subscribes at QoS 1. A subscribe failure is only logged, and the idle
                        // close is still armed so the connection does not stay open indefinitely.
                        client.subscribe(MqttManager.getUserId(), 1);
                    } catch (MqttException e) {
                        ApmsLog.error("[[ subscribe ]] " + MLog.getMessageByResponseCode(e.toString()));
                    }
                    scheduleClose();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                    ApmsLog.error("[[ connect ]] " + MLog.getMessageByResponseCode(String.valueOf(throwable)));
                }
            };
            this.callback = new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    ApmsLog.warn("[[ connectionLost ]] " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // The payload is the push JSON; PushReceiver shows it as a private-server push.
                    Intent intent = new Intent(context, PushReceiver.class);
                    // The receiver gets this action and the payload decoded as UTF-8 under this
                    // extra key.
                    intent.setAction("org.mosquitto.android.mqtt.MSGRECVD");
                    intent.putExtra("org.mosquitto.android.mqtt.MSG", new String(message.getPayload(), StandardCharsets.UTF_8));
                    context.sendBroadcast(intent);
                    // Every arriving message restarts the idle countdown.
                    scheduleClose();
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            };
            // Runs on the main thread. Only messages carrying the current closeMessageId close the
            // client, so messages posted under an id from an earlier connect do nothing.
            this.closeHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == closeMessageId) {
                        this.removeMessages(closeMessageId);
                        disconnectClient();
                    }
                }
            };
            this.context = context;
            this.protocol = protocol;
            this.serverUrl = url;
            this.keepAlive = 60;
        }

        /**
         * Closes the connection after keepAlive seconds without a message; a later call restarts
         * the wait.
         */
        public final void scheduleClose() {
            this.closeHandler.removeMessages(closeMessageId);
            // Removing first keeps a single pending close. 60 * 1000L gives 60000 ms; the long
            // literal keeps the product in long arithmetic.
            this.closeHandler.sendEmptyMessageDelayed(closeMessageId, this.keepAlive * 1000L);
        }

        public final void createClient(String url) {
            try {
                // With memory persistence, in-flight QoS state is lost when the process dies. If
                // construction throws, the error is logged and client keeps its previous value.
                this.client = new MqttAsyncClient(url, MqttManager.getUserId(), new MemoryPersistence());
            } catch (MqttException e) {
                ApmsLog.error(MLog.getMessageByResponseCode(e.toString()));
            }
        }

        /**
         * Synchronized on the connection like doConnect, so concurrent requests connect one after
         * another.
         */
        public final synchronized void onConnectRequest(MqttStartReceiver.ConnectCallback callback) {
            this.doConnect();
        }

        /**
         * Builds fresh options on every call. For "ssl", a socket factory is created from the
         * stored key; if that throws, it returns early, leaving options without clean session,
         * keep-alive or credentials.
         */
        public final void configureOptions() {
            Context context = this.context;
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            this.connectOptions = connectOptions;
            if ("ssl".equals(this.protocol)) {
                try {
                    String key = PrefsUtil.getString(context, "ssl_sign_key");
                    PrefsUtil.getString(context, "ssl_sign_pass");
                    connectOptions.setSocketFactory(PrefsUtil.createSocketFactory(new ByteArrayInputStream(key.getBytes())));
                } catch (Exception e) {
                    ApmsLog.error("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }
            }
            // With a clean session the broker forgets subscriptions between connects, so onSuccess
            // subscribes again after each connect.
            connectOptions.setCleanSession(true);
            connectOptions.setKeepAliveInterval(this.keepAlive);
            connectOptions.setUserName(MqttManager.getUserId());
            // appKey must be non-null here; connect assigns it before creating a connection.
            connectOptions.setPassword(MqttManager.getAppKey().toCharArray());
            connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
        }

        /**
         * Builds options and client only when there is no client yet, re-attaches the callback,
         * and starts an asynchronous connect. The outcome arrives in connectListener, not here.
         */
        public final synchronized void doConnect() {
            try {
                if (this.client == null) {
                    this.configureOptions();
                    this.createClient(this.serverUrl);
                }
                this.client.setCallback(this.callback);
                this.client.connect(this.connectOptions, MqttManager.getUserId(), this.connectListener);
                return;
            } catch (MqttSecurityException e) {
                StringBuilder builder = new StringBuilder("[[ start ]] ");
                builder.append(e.getMessage());
                ApmsLog.error(builder.toString());
                return;
            } catch (MqttException e) {
                StringBuilder builder = new StringBuilder("[[ start ]] ");
                builder.append(MLog.getMessageByResponseCode(e.toString()));
                ApmsLog.error(builder.toString());
                return;
            }
        }

        /**
         * Disconnects asynchronously with a zero quiesce time. It returns silently when the client
         * is not connected. Only a null client or an MqttException is logged as a warning; other
         * exceptions are dropped.
         */
        public final void disconnectClient() {
            String errMessage = "";
            if (this.client != null) {
                boolean isConnect = this.client.isConnected();
                ApmsLog.info("[[ close ]] isConnect: " + isConnect);
                if (!isConnect) {
                    return;
                }

                try {
                    this.client.disconnect(0L, MqttManager.getUserId(), new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                        }
                    });
                    return;
                } catch (MqttException e) {
                    errMessage = "[[ close ]] " + MLog.getMessageByResponseCode(e.toString());
                } catch (Exception ignored) {
                    return;
                }
            } else {
                errMessage = "[[ disconnect ]] client is null";
            }

            if (!TextUtils.isEmpty(errMessage)) {
                ApmsLog.warn(errMessage);
            }
        }

        /**
         * Follows the same steps as disconnectClient but logs under the forceClose tag.
         */
        public final void forceDisconnect() {
            String errMessage = "";
            if (this.client != null) {
                boolean isConnect = this.client.isConnected();
                ApmsLog.info("[[ close ]] isConnect: " + isConnect);
                if (!isConnect) {
                    return;
                }

                try {
                    this.client.disconnect(0L, MqttManager.getUserId(), new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                        }
                    });
                    return;
                } catch (MqttException e) {
                    errMessage = "[[ forceClose ]] " + MLog.getMessageByResponseCode(e.toString());
                } catch (Exception ignored) {
                    return;
                }
            } else {
                errMessage = "[[ forceClose ]] client is null";
            }

            if (!TextUtils.isEmpty(errMessage)) {
                ApmsLog.warn(errMessage);
            }
        }

        /**
         * Waits for the disconnect to finish before returning. If the client exists but is not
         * connected, it starts a new connect instead. With no client it does nothing.
         */
        public final void disconnectAfterRun() {
            if (this.client != null) {
                boolean isConnect = this.client.isConnected();
                ApmsLog.info("[[ beforeStopAfterRun ]] isConnect: " + isConnect);

                if (isConnect) {
                    try {
                        this.client.disconnect(0L, MqttManager.getUserId(), new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                            }
                        }).waitForCompletion();
                    } catch (MqttException e) {
                        ApmsLog.warn("[[ beforeStopAfterRun ]] " + MLog.getMessageByResponseCode(e.toString()));
                    } catch (Exception ignored) {

                    }
                } else this.doConnect();
            }
        }
    }

    public MqttManager(Context context) {
        super();
        this.context = context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * userId and appKey are set before any connection is created, because configureOptions and
     * createClient read them.
     */
    public final void connect(String id, String protocol, String address, int port) {
        userId = id;
        this.serverUrl = protocol + "://" + address + ':' + port;

        String key = "";

        try {
            // Falls back to the second store when the first gives an empty key; any exception
            // leaves the key as "".
            key = PrefsUtil.getString(this.context, "app_key");
            if (TextUtils.isEmpty(key)) {
                key = PrefsUtil.getStoredString(this.context, "app_key");
            }
        } catch (Exception e) {
            e.printStackTrace();
            key = "";
        }

        appKey = key;
        this.preferences = new PrefsStore(this.context);
        // No connection yet: build one. Null protocol on the existing one: drop it and return
        // before the close id is bumped. Same protocol: reuse it. Different protocol: disconnect
        // it and build a new one.
        if (connection == null) {
            connection = new MqttConnection(this.context, protocol, this.serverUrl);
            connection.configureOptions();
            connection.createClient(this.serverUrl);
        } else {
            String protocol_internal = connection.protocol;
            if (protocol_internal == null) {
                ApmsLog.warn("The protocol already created is empty.");
                connection.disconnectClient();
                connection = null;
                return;
            }

            if (protocol_internal.equals(protocol)) {
                // The reused connection keeps the serverUrl it was created with.
                connection.disconnectAfterRun();
            } else {
                connection.forceDisconnect();
                connection = new MqttConnection(this.context, protocol, this.serverUrl);
                connection.configureOptions();
                connection.createClient(this.serverUrl);
            }
        }

        // Default 1000 gives 1001 on the first run; a stored 1000000 becomes 1000001, which
        // exceeds the limit and wraps back to 1000.
        closeMessageId = this.preferences.getPrefInt("KEY_HANDLER_CLOSE_ID", 1000);
        ++closeMessageId;
        if(closeMessageId > 1000000) closeMessageId = 1000;
        this.preferences.putPrefInt("KEY_HANDLER_CLOSE_ID", closeMessageId);
    }
}
