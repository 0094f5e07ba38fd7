/*
 * Started service that, on a start action, takes a screen-dim wake lock when the screen is off and
 * lets ReleaseHandler drop it 30 seconds later. It resolves the MQTT server URI from settings when
 * created, and again on a start command if that failed. When no app user id is stored, it stops
 * itself. onDestroy cancels any pending idle close on the shared connection. Every path of
 * onStartCommand returns START_NOT_STICKY.
 */
package app.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import apms.ApmsLog;
import apms.PushSettings;

import java.net.URI;
import java.net.URISyntaxException;

@Deprecated
public final class MqttService extends Service {
    public final ReleaseHandler handler;
    public PowerManager.WakeLock wakeLock;
    /**
     * The intent passed to stopService when no app user id is stored.
     */
    public Intent lastIntent;
    public URI serverUri;

    /**
     * Built with Handler's no-argument constructor, so it uses the looper of the thread that
     * constructs the service.
     */
    public static final class ReleaseHandler extends Handler {
        public final MqttService service;

        ReleaseHandler(MqttService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            // Releases only a lock that is still held; releasing an unheld wake lock throws.
            if (msg.what == 34590) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (service.wakeLock != null && service.wakeLock.isHeld()) {
                            service.wakeLock.release();
                        }
                    }
                });
                this.removeMessages(34590);
            }
        }
    }

    public MqttService() {
        super();
        this.handler = new ReleaseHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        ApmsLog.info("onCreate()");
        super.onCreate();

        try {
            // A malformed URL leaves serverUri null; onStartCommand tries to parse it again.
            this.serverUri = new URI(PushSettings.getMqttServerUrl(this.getApplicationContext()));
        } catch (URISyntaxException e) {
            ApmsLog.error(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (MqttManager.instance == null) {
                ApmsLog.error("MQTTBinder is null");
            }
            MqttManager manager = MqttManager.instance;
            // Throws when no manager exists; the exception is swallowed below.
            manager.getClass();

            if (MqttManager.connection != null) {
                if (MqttManager.instance == null) {
                    ApmsLog.error("MQTTBinder is null");
                } else {
                    manager = MqttManager.instance;
                    manager.getClass();
                    MqttManager.connection.closeHandler.removeMessages(MqttManager.closeMessageId);
                }
            }
        } catch (Exception ignored) {

        }

        ApmsLog.info("onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApmsLog.info("onStartCommand()");
        try {
            if (serverUri == null) {
                serverUri = new URI(PushSettings.getMqttServerUrl(this.getApplicationContext()));
            }
            ApmsLog.info("(MQTT) serverUrl: " + PushSettings.getMqttServerUrl(this.getApplicationContext()));
            String scheme = this.serverUri.getScheme();
            String host = this.serverUri.getHost();
            int port = this.serverUri.getPort();

            // A null intent ends the command after the URI check, without touching the wake lock.
            if (intent == null) {
                return START_NOT_STICKY;
            }

            this.lastIntent = intent;

            String receivedAction = intent.getStringExtra("intentAction");
            ApmsLog.info("receivedAction : " + receivedAction);
            // The boot action is compared with the intentAction extra, not with the intent's own
            // action.
            if ("MQTT.START".equals(receivedAction) ||
                    "MQTT.FORCE_START".equals(receivedAction) || Intent.ACTION_BOOT_COMPLETED.equals(receivedAction)) {
                PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A lock still held from an earlier start is released before it is replaced.
                if (this.wakeLock != null && this.wakeLock.isHeld()) this.wakeLock.release();
                this.wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                // acquire has no timeout here; the lock is freed only by the delayed release
                // message after 30000 ms.
                if (!pMgr.isScreenOn()) {
                    this.wakeLock.acquire();
                    this.handler.sendEmptyMessageDelayed(34590, 30000L);
                }
            }

            String appUserId = PrefsUtil.getString(getApplicationContext(), "app_user_id");
            // When a user id is present the service keeps running; otherwise it stops itself with
            // the last intent.
            if (!TextUtils.isEmpty(appUserId)) {
                return START_NOT_STICKY;
            }
            try {
                ApmsLog.warn("AppUserId is null, Please ZalreRen first");
                this.stopService(this.lastIntent);
            } catch (Exception ignored) {
            }
            return START_NOT_STICKY;

        } catch (Exception e) {
            // Any exception, including a malformed URI, is logged, and the service still returns
            // START_NOT_STICKY.
            ApmsLog.error(e.getMessage());
        }
        return START_NOT_STICKY;
    }
}
