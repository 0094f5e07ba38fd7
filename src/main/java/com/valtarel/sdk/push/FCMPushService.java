/*
 * Receives FCM messages and hands each one to PushReceiver as a broadcast. A message is dropped
 * with a warning when its sender is empty. It is forwarded only when the configured project id
 * contains that sender and PushReceiver is declared; otherwise an error is logged. New tokens are
 * stored under "registration_id", and send callbacks are only logged.
 */
package com.valtarel.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import apms.PushSettings;
import apms.ApmsLog;

import org.json.JSONObject;

/**
 * FCM 으로 수신된 푸시를 리시버쪽으로 전달
 */
public class FCMPushService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        // Check from
        if (TextUtils.isEmpty(remoteMessage.getFrom())) {
            ApmsLog.warn("remoteMessage.getFrom() is empty");
            return;
        }

        ApmsLog.info("FCM OnMessageReceived From : " + remoteMessage.getFrom() + "\npayload : " + remoteMessage.getData());

        // Exceptions during dispatch are caught and printed, so one bad payload does not end the
        // callback with an error.
        try {
            this.dispatchToReceiver(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onSendError(final String s, final Exception e) {
        ApmsLog.info("onSendError() " + s + ", " + e.toString());
    }

    public final void dispatchToReceiver(RemoteMessage remoteMessage) {
        String sender = PushSettings.getGcmProjectId(this);

        // This is a substring test on the configured value: with "12345" configured, a sender of
        // "12345" or "234" both pass.
        if (sender.contains(remoteMessage.getFrom())) {
            // Checks that PushReceiver is declared for this app; without it, nothing is broadcast
            // and the error below is logged.
            if (PushSettings.hasReceiverClass(this.getApplicationContext(), PushReceiver.class)) {

                Intent intent = new Intent(this.getApplicationContext(), PushReceiver.class);


                intent.setAction("com.google.android.fcm.intent.RECEIVE");
                // The package name is added as a category on the broadcast intent.
                intent.addCategory(this.getApplication().getPackageName());
                // JSON데이터 JSONObject형태로 Intent실어줌

                intent.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(remoteMessage.getData()).toString());
                // The data map goes out as a JSON string under "org.mosquitto.android.mqtt.MSG",
                // and the whole RemoteMessage travels as a Parcelable extra.
                intent.putExtra("remoteMessage", remoteMessage);

                this.sendBroadcast(intent);

                return;
            }

            ApmsLog.error("you must declare " + PushReceiver.class.getCanonicalName() + " on your AndroidManifest.xml first");
        } else {
            ApmsLog.error("No Match SenderID from:" + remoteMessage.getFrom() + " set:" + sender);
        }

    }

    @Override
    public final void onMessageSent(final String msgID) {
        ApmsLog.info("onMessageSent() " + msgID);
    }

    @Override
    public final void onNewToken(final String regID) {

        String msg;

        // An empty or null token is only logged. A non-empty one is passed to PrefsUtil.putString
        // under "registration_id".
        if (TextUtils.isEmpty(regID)) {
            msg = "onNewToken() token is null";
        } else {
            Context context = getApplicationContext();
            PrefsUtil.putString(context, "registration_id", regID);
            msg = "onNewToken, registration ID = " + regID;
        }
        ApmsLog.info(msg);

    }

}
