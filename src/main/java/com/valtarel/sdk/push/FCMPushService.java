package com.valtarel.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.l_2;

import com.google.firebase.messaging.FirebaseMessagingService;

import e7.b0_2;
import e7.f0_2;

import apms.PushSettings;
import apms.ApmsLog;

import org.json.JSONObject;

/**
 * FCM 으로 수신된 푸시를 리시버쪽으로 전달
 */
public class FCMPushService extends FirebaseMessagingService {

    /**
     * Messages with an empty "from" are dropped before dispatch, and dispatch exceptions are only
     * printed.
     */
    @Override
    public final void d(final b0_2 remoteMessage) {
        Bundle bundle = remoteMessage.k;

        // Check from
        if (TextUtils.isEmpty(bundle.getString("from"))) {
            ApmsLog.warn("remoteMessage.getFrom() is empty");
            return;
        }

        ApmsLog.info("FCM OnMessageReceived From : " + bundle.getString("from") + "\npayload : " + remoteMessage.r());

        try {
            this.dispatchToReceiver(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void g(final String s, final f0_2 e) {
        ApmsLog.info("onSendError() " + s + ", " + e.toString());
    }

    public final void dispatchToReceiver(b0_2 remoteMessage) {
        String sender = PushSettings.getGcmProjectId(this);

        Bundle bundle = remoteMessage.k;

        // contains is a substring test, so a configured value holding several IDs accepts each
        // one, e.g. from "111" passes for "111,222".
        if (sender.contains(bundle.getString("from"))) {
            // If PushReceiver is not declared in the manifest, nothing is broadcast and only an
            // error is logged.
            if (PushSettings.hasReceiverClass(this.getApplicationContext(), PushReceiver.class)) {

                Intent intent = new Intent(this.getApplicationContext(), PushReceiver.class);


                intent.setAction("com.google.android.fcm.intent.RECEIVE");
                intent.addCategory(this.getApplication().getPackageName());
                // JSON데이터 JSONObject형태로 Intent실어줌

                intent.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(remoteMessage.r()).toString());
                intent.putExtra("remoteMessage", remoteMessage);

                this.sendBroadcast(intent);

                return;
            }

            ApmsLog.error("you must declare " + PushReceiver.class.getCanonicalName() + " on your AndroidManifest.xml first");
        } else {
            ApmsLog.error("No Match SenderID from:" + bundle.getString("from") + " set:" + sender);
        }

    }

    @Override
    public final void e(final String msgID) {
        ApmsLog.info("onMessageSent() " + msgID);
    }

    @Override
    public final void f(final String regID) {

        String msg;

        // An empty or null token is only logged. A non-empty one is passed to l_2.k under
        // "registration_id".
        if (TextUtils.isEmpty(regID)) {
            msg = "onNewToken() token is null";
        } else {
            Context context = getApplicationContext();
            l_2.k(context, "registration_id", regID);
            msg = "onNewToken, registration ID = " + regID;
        }
        ApmsLog.info(msg);

    }

}
