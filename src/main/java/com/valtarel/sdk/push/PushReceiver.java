/*
 * Handles incoming push broadcasts from FCM or an MQTT client and turns them into notifications,
 * badge updates, popups and forwarded broadcasts. onReceive first handles badge-control intents,
 * then copies the JSON payload into string extras, runs an optional interceptor, and assigns a
 * notification id. It drops the message if required fields are missing, if the message is already
 * stored, if notifications are off, or if it is a do-not-disturb time. Otherwise it chooses an
 * image path that ends in showRichNotification or showPlainNotification; the plain path goes
 * through postNotification and then dispatchPushMessage. The instance fields carry per-message
 * state between these steps, so onReceive must reset them before each message.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.PrefsUtil;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import app.api.ApiClient;
import app.api.AppConfig;

import cache.BitmapCache;

import notification.NotificationAnimatedService;
import notification.NotificationInterceptor;
import app.notification.NotificationSlideService;
import app.notification.PushImageCallback;

import app.mqtt.MqttStartReceiver;

import app.messages.MessageDatabase;

import apms.ApmsLog;
import apms.DateUtils;
import apms.NotificationHelper;
import apms.PrefsStore;
import apms.PushSettings;
import apms.StringUtil;

import model.DialogParams;
import model.PushMessage;

import app.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * A broadcast receiver handling A-PMS push messages.
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * Replaced on every dispatchPushMessage call that wants a screen wake-up; wakeLockReleaser
     * reads whichever lock is stored here when it runs.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Created on the thread that constructs the receiver; it is used only to delay releasing the
     * wake lock.
     */
    public final Handler handler = new Handler();
    public PrefsStore prefs;

    /**
     * These three fields are public and reset at the start of each onReceive. PushImageCallback is
     * given this receiver, so it can reach them. showPlainNotification reads them to choose
     * between a big-picture and a big-text builder.
     */
    public boolean hasRichImage = false;          // 이미지가 있는지 판별.
    public static Bitmap thumbnailBitmap = null;  // 저장된 이미지 
    /**
     * Set to true only after loadThumbnail gets a non-null bitmap. It is passed to the
     * notification builders and to the rich services as EXTRA_KEY_HAS_THUMBNAIL.
     */
    public boolean hasThumbnail = false;

    /**
     * Releases the lock only when it is still held, so a delayed run after an earlier release does
     * nothing.
     */
    private final class WakeLockReleaser implements Runnable {
        @Override
        public final void run() {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * One shared instance, posted with a 30000 ms delay after a wake lock is acquired.
     */
    public final WakeLockReleaser wakeLockReleaser = new WakeLockReleaser();
    
    /**
     * 값을 정주기 위해서 공통으로 사용하던 부분을 분리함.
     */
    public final void updateBadgeCount(Context context, int badgeCount) {
        // Badge broadcasts need launcher_badge_enabled to be "Y". A missing or empty value means
        // disabled, so callers that also check launcher_badge_auto_update_enabled need both flags
        // set before anything changes.
        String exPushSetting = PrefsUtil.getString(context, "launcher_badge_enabled");

        boolean isExPush = false;
        if (!TextUtils.isEmpty(exPushSetting)) {
            isExPush = "Y".equals(exPushSetting);
        }

        if (!isExPush) {
            return;
        }

        // On Oreo and later the requested count is replaced by 0, so the stored count and the
        // broadcast value are always 0 there. A later +1 from postNotification therefore starts
        // from 0 again each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            badgeCount = 0;
        }

        // The count is stored before the broadcast is sent, so the stored value changes even if
        // the app has no launch intent.
        prefs.putPrefInt("pref_badge_count", badgeCount);

        PackageManager pm = context.getPackageManager();
        // The badge broadcast names the launcher activity's package and class; without a launch
        // intent, no broadcast is sent.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            ComponentName launchComponent = launchIntent.getComponent();

            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count_package_name", launchComponent.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", launchComponent.getClassName());
            badgeIntent.putExtra("badge_count", badgeCount);

            ApmsLog.debug("badge : " + badgeCount + " package : "+ launchComponent.getPackageName() + " class : " +launchComponent.getClassName());
            context.sendBroadcast(new Intent(badgeIntent));
        }
    }

    /**
     * 메시지 발송을 위한 메소드.
     */
    public final void dispatchPushMessage(Context context, Bundle extras) {
        // The wake-up setting is resolved in three steps: first the runtime preference, then the
        // stored configuration value, and if both are empty the screen is woken by default.
        String flag = PrefsUtil.getString(context, "screen_wakeup_flag");
        boolean isWakeup = false;
        if (!TextUtils.isEmpty(flag)) {
            isWakeup = "Y".equals(flag);
        } else {                                    // APMSMeta.xml 에 설정된 값 
            flag = PrefsUtil.getStoredString(context, "screen_wakeup_flag");
            if (TextUtils.isEmpty(flag)) {      // 값이 없으면 기본값으로 켠다
                isWakeup = true;
            } else {
                isWakeup = "Y".equals(flag);
            }
        }

        if (isWakeup) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            int wakeFlags = (PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP);
            wakeLock = pm.newWakeLock(wakeFlags, "myapp:tag");

            // The lock is acquired only while the screen is off. If the screen is already on, the
            // lock object is created but never acquired.
            if (!(pm.isScreenOn())) {
                wakeLock.acquire();
                // The lock is held for at most 30 seconds; the posted releaser frees it.
                handler.postDelayed(wakeLockReleaser, 30000);
            }
        }

        String msgId = "";
        String notiTitle = "";
        String notiMsg = "";
        String notiImg = "";
        String message = "";
        String sound = "";
        String msgType = "";
        String popupFlag = "";
        String d = "";
        String category = "";
        String style = "";
        String c = "";
        String ft = "";
        int notificationId = 0;
        String thumbnail = "";
        String colorize = "";

        if (extras != null) {
            msgId = extras.getString("i");
            notiTitle = extras.getString("notiTitle");
            notiMsg = extras.getString("notiMsg");
            notiImg = extras.getString("notiImg");
            message = extras.getString("message");
            sound = extras.getString("sound");
            msgType = extras.getString("t");
            popupFlag = extras.getString("popupFlag");
            d = extras.getString("d");
            category = extras.getString("category");
            style = extras.getString("style");
            c = extras.getString("c");
            ft = extras.getString("ft");
            notificationId = extras.getInt("notificationId");
            thumbnail = extras.getString("thumbnail");
            colorize = extras.getString("colorize");
        }

        ApmsLog.info("ALERT FLAG : " + PrefsUtil.getString(context, "alert_flag"));
        ApmsLog.info("NOT POPUP FLAG : " + popupFlag);
        // A popup or toast is shown only when the message's popupFlag and the app's alert_flag are
        // both exactly "Y".
        if ("Y".equals(popupFlag) && "Y".equals(PrefsUtil.getString(context, "alert_flag"))) {
            try {
                if (extras != null) {
                    // The same extras are read again inside the try, so these values match the
                    // ones read above.
                    msgId = extras.getString("i");
                    notiTitle = extras.getString("notiTitle");
                    notiMsg = extras.getString("notiMsg");
                    notiImg = extras.getString("notiImg");
                    message = extras.getString("message");
                    sound = extras.getString("sound");
                    msgType = extras.getString("t");
                    popupFlag = extras.getString("popupFlag");
                    d = extras.getString("d");
                    category = extras.getString("category");
                    style = extras.getString("style");
                    c = extras.getString("c");
                    ft = extras.getString("ft");
                    notificationId = extras.getInt("notificationId");
                    thumbnail = extras.getString("thumbnail");
                    colorize = extras.getString("colorize");
                }

                Boolean isToast = false;
                String notiorpopup_setting = PrefsUtil.getString(context, "notiorpopup_setting");
                if ("Y".equals(notiorpopup_setting)) {
                    isToast = true;
                } else {
                    isToast = false;
                }

                // A toast replaces the popup only for message type "T" with notiorpopup_setting
                // "Y". For a message with no "t" extra, msgType is null here and the catch below
                // logs the error.
                if (isToast && msgType.equals("T")) {
                    Toast.makeText(context, notiMsg, Toast.LENGTH_SHORT).show();
                } else {
                    String pushPopupActivity = PrefsUtil.getString(context, "push_popup_activity");
                    if (TextUtils.isEmpty(pushPopupActivity)) {
                        pushPopupActivity = PrefsUtil.getStoredString(context, "push_popup_activity");
                    }

                    if (!StringUtil.isEmpty(pushPopupActivity)) { // 팝업이 있는 경우만.
                        Class<?> pushPopupActivityClazz = null;

                        try {
                            // The popup activity is configured by fully qualified class name; if
                            // that name cannot be loaded, the popup is skipped and only logged.
                            pushPopupActivityClazz = Class.forName(pushPopupActivity);
                        } catch (ClassNotFoundException e) {
                            ApmsLog.info("PopupActivity is not set or cannot found (" + pushPopupActivity + ")");
                        }

                        if (pushPopupActivityClazz != null) {
                            ApmsLog.info("pushPopupActivity :" + pushPopupActivity);
                            Intent innerIntent = new Intent(context, pushPopupActivityClazz);
                            innerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            // The whole push bundle is handed to the popup activity unchanged.
                            innerIntent.putExtras(extras);

                            String pushPopupFlag = PrefsUtil.getString(context, "ispopup_activity");
                            boolean isPushPopup = false;
                            if (!TextUtils.isEmpty(pushPopupFlag)) {
                                isPushPopup = "Y".equals(pushPopupFlag);
                            } else {
                                isPushPopup = false;
                            }

                            // When ispopup_activity is "Y", the popup starts only if
                            // isLauncherForeground reports an unlocked screen showing a
                            // launcher-like package or this app. Otherwise it always starts.
                            if (!isPushPopup || PushReceiver.isLauncherForeground(context)) {
                                context.startActivity(innerIntent);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ApmsLog.error(e.getMessage());
            }
        }

        // 메시지 저장.
        MessageDatabase db = MessageDatabase.getInstance(context);
        ApmsLog.info("msg inserted");

        PushMessage msg = new PushMessage();
        // Each received message is recorded as unread and not deleted, with the fixed group code
        // that onReceive's duplicate query looks for. That is how a repeated msgId is detected
        // later.
        msg.delYn = "N";
        msg.readYn = "N";
        msg.msgGrpCd = "999999"; // 그룹 코드는 무조건 999999 입니다.
        msg.status = "0"; // 정상값은 항상 0이다.
        msg.msgId = msgId;

        // The message is inserted before the app broadcast is sent, so a later copy of the same
        // msgId is rejected by onReceive even if the app's receiver fails.
        db.insertMessage(msg);

        // The forward action falls back from the runtime preference to the stored value, and then
        // to a fixed prefix plus the package name.
        String push_receiver_action = PrefsUtil.getString(context, "push_receiver_action");
        if (TextUtils.isEmpty(push_receiver_action)) {
            push_receiver_action = PrefsUtil.getStoredString(context, "push_receiver_action");
            if (TextUtils.isEmpty(push_receiver_action)) {
                push_receiver_action = "com.valtarel.sdk.push." + context.getPackageName();
            }
        }

        String push_receiver_class = PrefsUtil.getString(context, "push_receiver_class");
        if (TextUtils.isEmpty(push_receiver_class)) {
            push_receiver_class = PrefsUtil.getStoredString(context, "push_receiver_class");
        }

        if (!TextUtils.isEmpty(push_receiver_class)) {
            // The broadcast is sent only when the class is declared as a receiver. If the class
            // cannot be loaded, an implicit intent with the same action is sent instead.
            if (PushSettings.hasReceiver(context, push_receiver_class)) {
                Intent innerIntent = null;

                try {
                    Class<?> receiverClazz = Class.forName(push_receiver_class);

                    innerIntent = new Intent(context, receiverClazz).putExtras(extras);
                    innerIntent.setAction(push_receiver_action);

                } catch (ClassNotFoundException e) {
                    ApmsLog.info("cannot found (" + push_receiver_class + ")");
                }

                if (innerIntent == null) {
                    innerIntent = new Intent(push_receiver_action).putExtras(extras);
                }

                if (innerIntent != null) {
                    // The package name is added as a category, so the receiver's filter must list
                    // it for the implicit fallback to be delivered.
                    innerIntent.addCategory(context.getPackageName());
                    context.sendBroadcast(innerIntent);
                }

            } else {
                ApmsLog.warn("you must declare " + push_receiver_class
                        + " on your AndroidManifest.xml first");
            }
        }
    }

    /**
     * 실 노티발행 로직
     */
    public final void postNotification(Context context, Bundle extras, Notification notification) {
        String msgId = "";
        String notiTitle = "";
        String notiMsg = "";
        String notiImg = "";
        String message = "";
        String sound = "";
        String msgType = "";
        String popupFlag = "";
        String d = "";
        String category = "";
        String style = "";
        String c = "";
        String ft = "";
        int notificationId = 0;
        String thumbnail = "";
        String colorize = "";

        if (extras != null) {
            msgId = extras.getString("i");
            notiTitle = extras.getString("notiTitle");
            notiMsg = extras.getString("notiMsg");
            notiImg = extras.getString("notiImg");
            message = extras.getString("message");
            sound = extras.getString("sound");
            msgType = extras.getString("t");
            popupFlag = extras.getString("popupFlag");
            d = extras.getString("d");
            category = extras.getString("category");
            style = extras.getString("style");
            c = extras.getString("c");
            ft = extras.getString("ft");
            notificationId = extras.getInt("notificationId");
            thumbnail = extras.getString("thumbnail");
            colorize = extras.getString("colorize");
        }

        // 스택가능 설정이 안되어 있으면 기존 노티는 삭제하고 뱃지 카운트를 0으로 초기화한다.

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // In non-stackable mode every existing notification of the app is cancelled and the badge
        // is zeroed before the new one is posted. At most one notification stays visible.
        if (!PushSettings.isStackable(context)) {
            resetBadge(context, true);
        }

        // Posting under the same notificationId replaces an earlier notification with that id
        // instead of adding a second one.
        manager.notify(notificationId, notification);

        String exPushSetting = PrefsUtil.getString(context, "launcher_badge_auto_update_enabled");

        boolean isExPush = false;
        if (!TextUtils.isEmpty(exPushSetting)) {
            isExPush = "Y".equals(exPushSetting);
        }

        // The badge is raised from the stored count only when auto update is "Y". For example, a
        // stored 2 becomes 3, unless updateBadgeCount's own flag is off or the device is on Oreo
        // or later, where it becomes 0.
        if (isExPush) {
            int badgeCount = prefs.getPrefInt("pref_badge_count", 0);
            updateBadgeCount(context, badgeCount + 1);
        }

        // The popup, message storage and app broadcast happen only after the notification has been
        // posted.
        dispatchPushMessage(context, extras);
    }

    /**
     * 관련삭제
     */
    public final void decrementBadgeCount(Context context) {
        // Same auto-update gate as the increment in postNotification, so decrements happen only
        // when increments do.
        String exPushSetting = PrefsUtil.getString(context, "launcher_badge_auto_update_enabled");

        boolean isExPush = false;
        if (!TextUtils.isEmpty(exPushSetting)) {
            isExPush = "Y".equals(exPushSetting);
        }

        if (!isExPush) {
            return;
        }

        // The count never goes below zero: 3 becomes 2, and 0 stays 0.
        int badgeCount = prefs.getPrefInt("pref_badge_count", 0);
        if (badgeCount > 0) {
            updateBadgeCount(context, badgeCount - 1);
        } else {
            updateBadgeCount(context, 0);
        }

    }

    public final void loadThumbnail(final Context context, final Intent intent) {
        // The thumbnail is used only when its value contains "http". Otherwise the rich path runs
        // right away with hasThumbnail still false.
        Bundle extras = intent.getExtras();
        String thumbnail = extras.getString("thumbnail");
        // 이미지 url이 null이거나 비어있다면 섬네일을 사용하지 않는다.
        boolean useThumbnail = (TextUtils.isEmpty(thumbnail) ? false : thumbnail.contains("http"));
        if (!useThumbnail) {
            showRichNotification(context, intent);
            return;
        }

        try {
            // The download uses the shared request queue, with a new ImageLoader and BitmapCache
            // created for each message.
            RequestQueue mQueue = AppConfig.Holder.INSTANCE.requestQueue;
            ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());

            // HTTP 이미지 다운로드 시작
            imageLoader.get(thumbnail, new ImageLoader.ImageListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    // If the download fails, the notification is still shown, just without a
                    // thumbnail.
                    ApiClient apiClient = ApiClient.getInstance(context);
                    String errorMessage = apiClient.describeError(error);
                    ApmsLog.error("onErrorResponse:" + errorMessage);
                    showRichNotification(context, intent);
                }

                @Override
                public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader can call onResponse first with a null bitmap when the
                    // image is not cached, and again when it arrives. The null check makes the
                    // notification show once, on the real image.
                    if (bitmap != null) {
                        hasThumbnail = true;
                        File dir = new File(context.getCacheDir(), "image");
                        // Each download overwrites the same cache file, so only the latest
                        // message's thumbnail is kept on disk.
                        File file = new File(context.getCacheDir(), "image/thumbnail.png");

                        /** Bitmap을 File로 변환
                         * 1. 파일 생성
                         * 2. Bitmap을 Byte화
                         * 3. 파일에 biteArray를 write
                         */
                        // [1] 파일 생성
                        if (!dir.exists() || !dir.isDirectory()) {
                            dir.mkdirs();
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // [2] bitmap to byte[]
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG output with quality 100; the quality value has no effect for the PNG
                        // format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] bitmapdata = stream.toByteArray();

                        // [3] File<-byte[]
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(bitmapdata);
                            fos.flush();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 이미지 다운로드를 정상적으로 받았다면, 섬네일이 있는 것으로 간주하고
                        // 노티를 발행한다.
                        showRichNotification(context, intent);
                    }

                }
            });
        } catch (Exception e) {
            ApmsLog.error(e.getMessage());
        }
    }

    public final void showRichNotification(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // The API level decides both the rich or plain choice and, further down, whether a
        // foreground service start is used.
        int currentapiVersion = Build.VERSION.SDK_INT;

        // 롤리팝 미만 버전에서는 일반 노티로 처리
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            showPlainNotification(context, intent);
            return;
        } else {
            String msgId = "";
            String notiTitle = "";
            String notiMsg = "";
            String notiImg = "";
            String message = "";
            String sound = "";
            String msgType = "";
            String popupFlag = "";
            String d = "";
            String category = "";  // 리치서식 타입 (category - A, S)
            String style = "";
            String c = "";
            String ft = "";
            int notificationId = 0;
            String thumbnail = "";
            String colorize = "";

            if (extras != null) {
                msgId = extras.getString("i");
                notiTitle = extras.getString("notiTitle");
                notiMsg = extras.getString("notiMsg");
                notiImg = extras.getString("notiImg");
                message = extras.getString("message");
                sound = extras.getString("sound");
                msgType = extras.getString("t");
                popupFlag = extras.getString("popupFlag");
                d = extras.getString("d");
                category = extras.getString("category");
                style = extras.getString("style");
                c = extras.getString("c");
                ft = extras.getString("ft");
                notificationId = extras.getInt("notificationId");
                thumbnail = extras.getString("thumbnail");
                colorize = extras.getString("colorize");
            }

            // Without a category extra the message is not rich and goes straight to the plain
            // notification.
            if (TextUtils.isEmpty(category)) {
                showPlainNotification(context, intent);
                return;
            }

            boolean hasPermission = false;
            NotificationHelper.getInstance();
            // Android 9 이상에서는 FOREGROUND_SERVICE 권한이 필요하다
            hasPermission = currentapiVersion < 28
                    || ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE") == 0;

            // The rich services are started as foreground services. On API 28 and later, without
            // FOREGROUND_SERVICE (0 is PackageManager.PERMISSION_GRANTED), the message falls back
            // to a plain notification instead of starting a service.
            if (!hasPermission) {
                ApmsLog.error("If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
                showPlainNotification(context, intent);
                return;
            }

            // 타입별 서비스 호출
            if ("A".equals(category)) {
                Intent innerIntent = new Intent(context, NotificationAnimatedService.class);
                // The rich types use fixed notification ids, 236 here and 235 for "S". A new rich
                // message of the same type replaces the previous one instead of stacking. The
                // extras bundle is changed in place before it is copied into the service intent.
                extras.putInt("notificationId", 236);
                extras.putString("richPushType", "A");
                extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
                innerIntent.putExtras(extras);
                innerIntent.setAction("NotificationAnimatedService.ACTION_START");
                // From Oreo on, a background start has to be a foreground service start, so the
                // service must then call startForeground itself.
                if (currentapiVersion >= Build.VERSION_CODES.O) {
                    context.startForegroundService(innerIntent);
                } else {
                    context.startService(innerIntent);
                }

                // 스택가능 설정이 되어있지 않으면 기존 노티를 삭제하고 뱃지 카운트는 0으로 초기화해야 한다.
                if (!PushSettings.isStackable(context)) {
                    // Non-stackable cleanup runs after the service start. Cancelling everything
                    // also removes any older plain notifications; whether it affects the service's
                    // own notification depends on when the service posts it.
                    resetBadge(context, true);
                }
            } else if ("S".equals(category)) {
                Intent innerIntent = new Intent(context, NotificationSlideService.class);
                extras.putInt("notificationId", 235);
                extras.putString("richPushType", "S");
                extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
                innerIntent.putExtras(extras);
                innerIntent.setAction("NotificationSlideService.ACTION_START");
                if (currentapiVersion >= Build.VERSION_CODES.O) {
                    context.startForegroundService(innerIntent);
                } else {
                    context.startService(innerIntent);
                }

                // 스택가능 설정이 되어있지 않으면 기존 노티를 삭제하고 뱃지 카운트는 0으로 초기화해야 한다.
                if (!PushSettings.isStackable(context)) {
                    resetBadge(context, true);
                }
            } else { // 외 리치 타입 대응 - 일반노티
                // Unknown rich categories are shown as a plain notification, not dropped.
                showPlainNotification(context, intent);
            }
        }

    }

    /**
     * 노티 처리를 위한 부분을 분리한 메소드
     */
    public final void showPlainNotification(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            extras.getString("i");
            extras.getString("notiTitle");
            extras.getString("notiMsg");
            extras.getString("notiImg");
            extras.getString("message");
            extras.getString("sound");
            extras.getString("t");
            extras.getString("popupFlag");
            extras.getString("d");
            extras.getString("category");
            extras.getString("style");
            extras.getString("c");
            extras.getString("ft");
            extras.getInt("notificationId");
            extras.getString("thumbnail");
            extras.getString("colorize");
        }

        // The builder depends on the per-message fields. With hasRichImage the static
        // thumbnailBitmap becomes the big picture; otherwise a big-text layout is used.
        NotificationCompat.Builder builder = null;

        // rich 이미지 모드인 경우에는 그대로 처리
        if (hasRichImage) {
            NotificationHelper helper = NotificationHelper.getInstance();
            builder = helper.buildBigPictureNotification(context, extras, thumbnailBitmap, hasThumbnail);
        } else {
            NotificationHelper helper = NotificationHelper.getInstance();
            builder = helper.buildBigTextNotification(context, extras, false, hasThumbnail);
        }

        // Posting, badge update and app dispatch all follow from here, so every plain notification
        // passes through postNotification.
        this.postNotification(context, extras, builder.build());
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored before any state is touched.
        if (TextUtils.isEmpty(intent.getAction())) {
            ApmsLog.warn("action is empty");
            return;
        }

        // Registration callbacks carry no message and are dropped.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            return;
        }

        ApmsLog.info("onReceive() -> " + intent.toString());

        // A new preference wrapper is made on each call, because the receiver may be a new
        // instance each time and postNotification and the badge methods read prefs.
        prefs = new PrefsStore(context);

        // The per-message state is cleared so a thumbnail or rich image from an earlier message
        // cannot leak into this one.
        thumbnailBitmap = null;
        hasRichImage = false;
        hasThumbnail = false;

        // Badge-control intents are handled by pushreceiver.badge.type and always return before
        // any message processing; types other than 1 to 5 do nothing.
        if (intent.getAction().equals("pushreceiver.badge.action")) {
            int badgeType = intent.getIntExtra("pushreceiver.badge.type", 0);
            if (badgeType == 1) {
                long otpTime = -1;
                try {
                    // Errors from reading the stored window start or counter are logged, and the
                    // -1 default values are kept.
                    otpTime = prefs.preferences.getLong("pushreceiver.badge.type.time", -1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Date date = new Date();
                long nowTime = date.getTime();

                int otpCountInBadgeUpdating = -1;
                try {
                    otpCountInBadgeUpdating = prefs.preferences.getInt("pushreceiver.badge.update.countInTime", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The window is started only when the stored start time is exactly 0. With the -1
                // default, bufTime equals nowTime + 1, which is far above 5000, so the plain
                // decrement path runs and the window is then saved.
                if (otpTime == 0) {
                    prefs.saveBadgeTypeTime(nowTime);     // 최초 시간 저장
                    // COUNT 시작 추가
                    prefs.putPrefInt("pushreceiver.badge.update.countInTime", otpCountInBadgeUpdating + 1);

                    // 최초 시작
                    this.decrementBadgeCount(context);
                } else {
                    // bufTime is the time in milliseconds since the current window started.
                    long bufTime = nowTime - otpTime;

                    // 5초 이내 요청은 40회까지만 처리한다
                    if (bufTime < 5000) {
                        // Inside a 5000 ms window the counter may reach 41 calls (-1 or 0 through
                        // 40), with one decrement each. For example, with the counter at 40 and
                        // 2000 ms elapsed: decrement, the counter becomes 41, and the method
                        // returns without moving the window.
                        if (otpCountInBadgeUpdating <= 40) {
                            this.decrementBadgeCount(context);
                            prefs.putPrefInt("pushreceiver.badge.update.countInTime", otpCountInBadgeUpdating + 1);  //  업데이트가 된 수를 저장 함
                            return;
                        } else {
                            // The next call in the same window finds the counter above 40. It
                            // zeroes the badge without cancelling notifications, then falls
                            // through to start a new window with counter 0.
                            this.resetBadge(context, false);
                        }
                    } else {
                        this.decrementBadgeCount(context);
                    }

                    // Both the overflow reset and a call after the window has passed restart the
                    // window at the current time with the counter at 0.
                    prefs.saveBadgeTypeTime(nowTime);   // 현재 시간 저장
                    prefs.putPrefInt("pushreceiver.badge.update.countInTime", 0);
                }
            } else if (badgeType == 2) {
                // 클릭 이벤트 전달
                if (TextUtils.isEmpty(PushSettings.getClickActivityClass(context))) {
                    // A click is forwarded to the app only when no click activity is configured,
                    // using the configured action and the intent's extras unchanged.
                    Bundle clickExtras = intent.getExtras();
                    String clickAction = PushSettings.getNotiReceiverAction(context);
                    String notiReceiverClass = PrefsUtil.getString(context, "noti_receiver_class");
                    if (TextUtils.isEmpty(notiReceiverClass)) {
                        notiReceiverClass = PrefsUtil.getStoredString(context, "noti_receiver_class");
                    }
                    if (!TextUtils.isEmpty(notiReceiverClass)) {
                        if (PushSettings.hasReceiver(context, notiReceiverClass)) {
                            Intent clickIntent = null;
                            try {
                                Class<?> notiReceiverClazz = Class.forName(notiReceiverClass);
                                clickIntent = new Intent(context, notiReceiverClazz).putExtras(clickExtras);
                                clickIntent.setAction(clickAction);
                            } catch (ClassNotFoundException e) {
                                ApmsLog.info("cannot found (" + notiReceiverClass + ")");
                            }
                            // If the configured receiver class cannot be loaded, an implicit
                            // broadcast with the same action is sent instead.
                            if (clickIntent == null) {
                                clickIntent = new Intent(clickAction).putExtras(clickExtras);
                            }
                            ApmsLog.info("sendClickEvent " + clickIntent.toString());
                            context.sendBroadcast(clickIntent);
                        } else {
                            ApmsLog.error("you must declare " + notiReceiverClass
                                    + " on your AndroidManifest.xml first");
                        }
                    }
                }
                // Clicks on rich pushes carry richPushType and leave the badge unchanged; only
                // plain notification clicks lower it by one.
                if (TextUtils.isEmpty(intent.getStringExtra("richPushType"))) {
                    this.decrementBadgeCount(context);
                }
            } else if (badgeType == 3) {
                // Type 3 sets the badge directly to the given count; updateBadgeCount still
                // applies its own flag and the Oreo rule.
                this.updateBadgeCount(context, intent.getIntExtra("pushreceiver.badge.extra", 0));
            } else if (badgeType == 4) {
                // [Reset]
                this.resetBadge(context, intent.getBooleanExtra("pushreceiver.badge.extra", false));
            } else if (badgeType == 5) {
                // Type 5 is a manual +1 with the same auto-update gate that postNotification uses.
                String flag = PrefsUtil.getString(context, "launcher_badge_auto_update_enabled");

                boolean isExPush = false;
                if (!TextUtils.isEmpty(flag)) {
                    isExPush = "Y".equals(flag);
                }

                if (!isExPush) {
                    return;
                }

                int badgeCount = prefs.getPrefInt("pref_badge_count", 0);
                this.updateBadgeCount(context, badgeCount + 1);
            }
            return;
        } else if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
            ApmsLog.info("onReceive:receive from private server");
        } else if (intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")) {
            ApmsLog.info("onReceive:receive from FCM(GCM)");
        }

        try {
            // The MQTT payload is read as one JSON string. For FCM intents this extra is usually
            // absent, the JSONObject constructor throws, and the existing extras are used as they
            // are.
            String rawMessage = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
            ApmsLog.info("onReceive() message : " + rawMessage);

            JSONObject pJsonObj = new JSONObject(rawMessage);
            Bundle bundle = new Bundle();

            try {
                Iterator<String> keys = pJsonObj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    // Every JSON value is stored as a string, so numeric fields such as
                    // notificationId arrive as strings. getInt on that key then returns 0 and a
                    // time-based id is generated below.
                    bundle.putString(key, pJsonObj.getString(key));
                }
            } catch (Exception e) {
                ApmsLog.error(e.toString());
            }

            intent.putExtras(bundle);
        } catch (Exception e) {
            ApmsLog.error(e.getMessage());
        }

        Bundle extras = intent.getExtras();
        // The interceptor action falls back to a fixed prefix plus the package name; no
        // interceptor class is configured by default.
        String strReceiverClazz = PrefsUtil.getString(context, "notificationInterceptorAction");
        if (TextUtils.isEmpty(strReceiverClazz)) {
            strReceiverClazz = "com.valtarel.sdk.push.interceptor." + context.getPackageName();
        }
        String interceptor = "";
        interceptor = PrefsUtil.getString(context, "notificationInterceptorReceiver");
        if (TextUtils.isEmpty(interceptor)) { // 기본값
            interceptor = "";
        }
        if (!TextUtils.isEmpty(interceptor)) {
            if (PushSettings.hasReceiver(context, interceptor)) {
                Intent innerIntent = null;
                Class<?> interceptorClazz = null;
                try {
                    // The interceptor must be declared as a receiver, but it is created by
                    // reflection and called directly on this thread rather than by a broadcast.
                    // Its result cannot stop the notification flow below.
                    interceptorClazz = Class.forName(interceptor);
                    innerIntent = new Intent(context, interceptorClazz).putExtras(extras);
                    innerIntent.setAction(strReceiverClazz);
                } catch (ClassNotFoundException e) {
                    ApmsLog.info("NotificationInterceptor is not set or cannot found (" + interceptor + ")");
                }

                if (innerIntent == null) {
                    ApmsLog.debug("innerIntent == null");
                    innerIntent = new Intent(strReceiverClazz).putExtras(extras);
                }

                if (interceptorClazz != null) {
                    try {
                        // newInstance needs a public no-argument constructor; the class must also
                        // implement NotificationInterceptor, otherwise the cast throws.
                        NotificationInterceptor obj = (NotificationInterceptor) interceptorClazz.newInstance();
                        obj.onReceive(context, innerIntent);
                    } catch (IllegalAccessException | InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ApmsLog.warn("you must declare " + interceptor
                        + " on your AndroidManifest.xml first");
            }
        }

        // An id of 0, the default when the extra is missing or not an int, is replaced by the
        // current time reduced modulo Integer.MAX_VALUE.
        int notificationId = intent.getExtras().getInt("notificationId");
        int hashCode = 0;

        if (notificationId == 0) {
            long time = System.currentTimeMillis();
            // For example, a time of 2,147,483,650 ms gives 2,147,483,650 - 2,147,483,647 = 3, so
            // ids stay non-negative and fit in an int.
            hashCode = (int) (time % Integer.MAX_VALUE);
        } else {
            hashCode = notificationId;
        }

        intent.putExtra("notificationId", hashCode);

        Bundle bundle = intent.getExtras();
        DialogParams pushMsg = new DialogParams(bundle);

        ApmsLog.debug("onPushMessage pushMsg : " + pushMsg);

        // A message needs a non-empty id, title, message and type; otherwise it is dropped here.
        boolean checkedParameter =
                !StringUtil.isEmpty(pushMsg.msgId) && !StringUtil.isEmpty(pushMsg.title) && !StringUtil.isEmpty(pushMsg.message) && !StringUtil.isEmpty(pushMsg.msgType);

        if (!checkedParameter) {
            ApmsLog.info("msgId or notiTitle or notiMsg or msgType is null");
            // An incomplete message with both the MQTT flag and private_flag set to "Y" triggers a
            // forced MQTT restart broadcast instead.
            if ("Y".equals(PushSettings.getMqttFlag(context))) {
                String privateFlag = PrefsUtil.getString(context, "private_flag");
                if ("Y".equals(privateFlag)) {
                    Intent serviceIntent = new Intent(context, MqttStartReceiver.class);
                    serviceIntent.setAction("MQTT.FORCE_START");
                    context.sendBroadcast(serviceIntent);
                }
            }

            return;
        }

        // 메세지 중복 여부 확인
        DatabaseHelper helper = MessageDatabase.getInstance(context);
        String msgId = pushMsg.msgId;

        // The msgId is quoted with sqlEscapeString, and the query matches the fixed group code
        // that dispatchPushMessage stores with each message.
        Cursor cursor = helper.rawQuery("SELECT *  FROM TBL_MSG WHERE MSG_ID="
                + DatabaseUtils.sqlEscapeString(msgId) + " AND MSG_GRP_CD='999999'");
        boolean isDuplicate = false;
        if (cursor != null) {
            try {
                if (cursor.getCount() >= 1) {
                    isDuplicate = true;
                } else {
                    isDuplicate = false;
                }
            } catch (Exception e) {
                isDuplicate = false;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // A duplicate is only logged. No notification, badge change or app broadcast follows.
        if (isDuplicate) {
            ApmsLog.info("already exist msg");
        } else {
            // NOTI_FLAG 값 확인
            ApmsLog.info("NOTI FLAG : " + PrefsUtil.getString(context, "noti_flag"));
            // Only an explicit "N" suppresses notifications; an empty or missing noti_flag lets
            // them through.
            String noti_flag = PrefsUtil.getString(context, "noti_flag");
            if ("N".equals(noti_flag)) {
                ApmsLog.warn("NotiFlag is N, notification won't be shown.");
            } else {
                boolean isDoNotDisturbTime = false;
                // 방해금지 기능 확인
                String startAt = PrefsUtil.getString(context, "etq_start");

                // Without configured values, do-not-disturb runs from 2100 to 0800. The strings
                // are HHmm, so "2100" parses as hour 21, minute 0.
                if (TextUtils.isEmpty(startAt)) {
                    startAt = "2100";
                }

                String endAt = PrefsUtil.getString(context, "etq_end");
                if (TextUtils.isEmpty(endAt)) {
                    endAt = "0800"; // 기본값
                }

                if (!TextUtils.isEmpty(startAt) && !TextUtils.isEmpty(endAt)) {
                    Date now = new Date();
                    SimpleDateFormat simple = new SimpleDateFormat("HHmm");
                    String currentTime = simple.format(now);

                    try {
                        // A value shorter than four characters, or one that is not numeric, throws
                        // here; the catch then treats the time as outside do-not-disturb.
                        int iStartHour = Integer.parseInt(startAt.substring(0, 2));
                        int iStartMinute = Integer.parseInt(startAt.substring(2, 4));
                        int iEndHour = Integer.parseInt(endAt.substring(0, 2));
                        int iEndMinute = Integer.parseInt(endAt.substring(2, 4));

                        int iHour = Integer.parseInt(currentTime.substring(0, 2));
                        int iMinute = Integer.parseInt(currentTime.substring(2, 4));

                        Date nodStartTime = null;
                        Date nodEndTime = null;
                        Date nowTime = null;

                        // All three dates share today's date and differ only in hour and minute,
                        // so DateUtils.isInDoNotDisturbTime compares times of day.
                        nodStartTime = new Date();
                        nodStartTime.setHours(iStartHour);
                        nodStartTime.setMinutes(iStartMinute);

                        nodEndTime = new Date();
                        nodEndTime.setHours(iEndHour);
                        nodEndTime.setMinutes(iEndMinute);

                        nowTime = new Date();
                        nowTime.setHours(iHour);
                        nowTime.setMinutes(iMinute);

                        // Seconds are left as they are on each new Date, so only hour and minute
                        // come from the configured or current values.
                        isDoNotDisturbTime = DateUtils.isInDoNotDisturbTime(nodStartTime, nodEndTime, nowTime);
                    } catch (Exception e) {
                        ApmsLog.error(e.toString());
                        isDoNotDisturbTime = false;
                    }
                } else {
                    isDoNotDisturbTime = false;
                }

                if (isDoNotDisturbTime) {
                    ApmsLog.warn("it's DoNotDisturb time. notification won't be shown.");
                } else {
                    String notiImg = intent.getExtras().getString("notiImg");
                    // notiImg counts as a URL when it contains "http" anywhere, which also matches
                    // https.
                    boolean existURL = (TextUtils.isEmpty(notiImg) ? false : notiImg.contains("http"));
                    if (!existURL) {
                        // Without a notification image, the thumbnail path is tried and then the
                        // rich or plain notification is shown.
                        loadThumbnail(context, intent);
                    } else {
                        try {
                            RequestQueue mQueue = AppConfig.Holder.INSTANCE.requestQueue;
                            ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
                            // The image result goes to PushImageCallback, which gets this
                            // receiver, the context and the intent to finish the notification.
                            imageLoader.get(notiImg, new PushImageCallback(this, context, intent));
                        } catch (Exception e) {
                            ApmsLog.error(e.getMessage());
                        }
                    }
                }
            }
        }

    }

    /**
     * 현재 포그라운드 앱이 런쳐 또는 자기 자신인지 판별
     */
    @SuppressLint("DefaultLocale")
    public static boolean isLauncherForeground(Context context) {
        // Returns false whenever the keyguard is locked, so a popup guarded by this check never
        // opens over the lock screen.
        boolean retval = false;
        boolean isLockKey = false;

        // 키가 잠겨있는 지 체크
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        int apiVersion = Build.VERSION.SDK_INT;
        // API 28 and later use isKeyguardLocked; older versions use inKeyguardRestrictedInputMode.
        if (apiVersion >= 28) {
            isLockKey = km.isKeyguardLocked();
        } else {
            isLockKey = km.inKeyguardRestrictedInputMode();
        }

        // The locked case returns false right away, before any process lookup.
        if (isLockKey) { // 키가 잠겨있으면 잠금설정을 해놓은 것이기때문에 팝업을 띄우지 않도록 한다.
            ApmsLog.debug("screen is locked");
            return retval;
        } else { // 키가 잠겨있지 않으면 foreground app 인지 판별
            ApmsLog.debug("screen is unlocked");
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String mPackageName = "";

            // Above API 20 the running task list cannot be used, so the top app is found among
            // running processes instead.
            if (apiVersion > 20) {
                String procName = null;
                Field procStateField = null;
                Integer procState = null;
                ActivityManager.RunningAppProcessInfo procInfo = null;

                try {
                    // processState is read by reflection. If the field is missing, procStateField
                    // stays null and each getInt below throws a NullPointerException, which is
                    // caught, so no process is selected.
                    procStateField = ActivityManager.RunningAppProcessInfo.class
                            .getDeclaredField("processState");
                } catch (NoSuchFieldException e) {
                    ApmsLog.error(e.getMessage());
                    procStateField = null;
                }

                List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager
                        .getRunningAppProcesses();
                // 포그라운드 프로세스 중 상태값이 2인 경우만 선택한다
                for (ActivityManager.RunningAppProcessInfo appProc : appList) {
                    // Only foreground-importance processes are checked, and the first one whose
                    // processState equals 2 is chosen.
                    if (appProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        try {
                            procState = procStateField.getInt(appProc);
                        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {

                            ApmsLog.error(e.getMessage());
                            procState = null;
                        }

                        // No match leaves procInfo null, which gives an empty name, and an empty
                        // name makes the method return false.
                        if (procState != null && procState == 2) {
                            procInfo = appProc;
                            break;
                        }
                    }
                }

                // The process name is used as the package name; for a process with a ":suffix"
                // name the equals check against this app's package will not match.
                procName = procInfo == null ? "" : procInfo.processName;

                mPackageName = procName;
            } else {
                // Below API 21 the top activity of the most recent running task gives the package
                // name.
                ActivityManager.RunningTaskInfo mRunningTask = mActivityManager
                        .getRunningTasks(10).get(0);
                mPackageName = mRunningTask.topActivity.getPackageName();
            }

            ApmsLog.error("TOP Activity : " + mPackageName);
            // True for any package name containing "launcher" or "locker" (case-insensitive), for
            // a fixed list of exact package names, or for this app itself.
            if (mPackageName.toLowerCase().indexOf("launcher") != -1
                    || mPackageName.toLowerCase().indexOf("locker") != -1
                    || mPackageName.equals("com.google.android.googlequicksearchbox")
                    || mPackageName.equals("com.cashslide") || mPackageName
                    .equals("com.kakao.home")
                    || mPackageName.equals(context.getPackageName())) {

                retval = true;
            } else {
                retval = false;
            }
        }

        return retval;
    }

    public final void resetBadge(Context context, boolean isResetNoti) {
        // Cancelling is optional: the badge-throttle overflow passes false to zero only the count,
        // while non-stackable posting passes true to also clear every notification of the app.
        if (isResetNoti) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
        // Zeroing goes through updateBadgeCount, so it is skipped when launcher_badge_enabled is
        // not "Y".
        updateBadgeCount(context, 0);
    }
}
