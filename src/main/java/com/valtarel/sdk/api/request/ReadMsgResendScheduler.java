/*
 * Retries delivery of the stored list of read acknowledgements through alarms that re-deliver this
 * same receiver. Either start action schedules one exact alarm ten seconds ahead, while the resend
 * counter in "pref_pms" is below five; otherwise it resets the counter. The alarm carries the
 * resend action, which raises the counter and posts the list under "reads" to "readMsg.m".
 * ResendResultCallback shares that counter and resets it when the send succeeds.
 * createResendIntent and the existence check use the same request code and action, so they refer
 * to the same alarm.
 */
package com.valtarel.sdk.api.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.api.ApiClient;

import app.zalreren.ReadMsgAckCallback;
import app.zalreren.ReadMsgSender;

import apms.ApmsLog;
import apms.PushSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PUSH 수신 확인 응답 전송 재시도 브로드캐스트
 *
 */
public class ReadMsgResendScheduler extends BroadcastReceiver {

    /**
     * Assigned only on the start path, just before the alarm is checked and scheduled.
     */
    public AlarmManager alarmManager;

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        ApmsLog.info("[onReceive] action=" + action);

        // Both branches act on this list; when it is empty nothing is scheduled or sent and the
        // counter is left as it was.
        JSONArray messageList = PushSettings.getReadList(context);

        boolean exists = messageList.length() > 0;

        // 수신확인 리스트 없음.
        if (!exists) {
            ApmsLog.info("[ReadMsgResend] completed");
            return;
        }

        // Resend count
        int resendCount = -1;
        // Same file and key that ResendResultCallback writes, so both classes see one shared
        // counter.
        SharedPreferences pref = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();

        try {
            // Reads 0 when the key was never written; if the read throws, the value stays -1 and
            // the resend branch would then store 0.
            resendCount = pref.getInt("PREF_READMSG_RESEND_COUNT", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The two start actions are handled identically.
        if("ACTION_RESEND_START_FROM_READMSG".equals(action) || "ACTION_RESEND_START_FROM_ZALREREN".equals(action)) {
            ApmsLog.info("[ReadMsgResend] resendCount=" + resendCount);



            // Check retry-count
            if(resendCount < 5) {
                // Request Resend Alarm
                this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Component and action match createResendIntent, so the FLAG_NO_CREATE lookup
                // below finds that PendingIntent if it is still registered.
                Intent _intent = new Intent(context, ReadMsgResendScheduler.class);
                _intent.setAction("ACTION_RESEND_RESEND");

                // Check alarm exists
                boolean existAlarm = PendingIntent.getBroadcast(context, 901231, _intent, PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE) != null;
                // A pending alarm is cancelled before the new one is set, so repeated starts leave
                // one alarm, timed from the latest start.
                if (existAlarm) {
                    // alarm exists
                    ApmsLog.info("[ReadMsgResend] already Scheduled");
                    this.alarmManager.cancel(createResendIntent(context));
                }

                // Ten seconds; a start at 12:00:00 sets the alarm for 12:00:10.
                long resendInterval = 10 * 1000L;


                Calendar cal = Calendar.getInstance();
                long resendTime = cal.getTimeInMillis() + resendInterval;

                ApmsLog.debug("AlarmManager Scheduled, next alarm at " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(resendTime)));


                int sdkInt = Build.VERSION.SDK_INT;
                ApmsLog.info("Device os version: " + sdkInt);
                // A scheduling failure is only logged; the counter is unchanged and no later
                // attempt is set here.
                try {
                    // M 이상은 setExactAndAllowWhileIdle, 미만은 setExact 로 예약한다.
                    if ( (sdkInt >= Build.VERSION_CODES.M) && (sdkInt >= Build.VERSION_CODES.M)) {
                        ApmsLog.debug("Alarm schedule using setExactAndAllowWhileIdle.");
                        // This call lets the alarm fire even while the device is idle.
                        this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, resendTime, createResendIntent(context));
                    } else {
                        ApmsLog.debug("Alarm schedule using setExact.");
                        this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, resendTime, createResendIntent(context));
                    }
                }catch ( Exception e ){
                    ApmsLog.error(e.getMessage());
                }
            } else {
                // Reached once the counter is 5 or more; the list stays stored and only the
                // counter is cleared.
                ApmsLog.info("[ReadMsgResend] resend failed " + messageList.toString());

                // 정상적으로 모두 발송되지 않은 경우, Count Reset하여 다음 로직 실행 보장되도록 함.
                try{
                    editor.putInt("PREF_READMSG_RESEND_COUNT", 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // commit writes synchronously, so the reset is on disk before the receiver
                // returns.
                editor.commit();
            }
        } else if("ACTION_RESEND_RESEND".equals(action)) {

            try{
                // The counter is raised before the request, so every alarm counts as an attempt
                // whatever its outcome; counts 0 to 4 allow five resend alarms, and at 5 the start
                // branch stops scheduling.
                editor.putInt("PREF_READMSG_RESEND_COUNT", resendCount + 1);
            }catch(Exception e){
                e.printStackTrace();
            }
            editor.commit();

            ReadMsgSender sender = new ReadMsgSender(context);
            ResendResultCallback callback = new ResendResultCallback(context);
            try {
                ApiClient apiClient = sender.apiClient;
                JSONObject body;
                try {
                    // Wraps the list as {"reads": [...]}; if building it throws, null is passed as
                    // the body.
                    body = new JSONObject();
                    body.put("reads", messageList);
                } catch (Exception e) {
                    e.printStackTrace();
                    body = null;
                }
                apiClient.sendRequest("readMsg.m", body, new ReadMsgAckCallback(sender, messageList, callback));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the alarm's PendingIntent with request code 901231 and the resend action.
     * FLAG_UPDATE_CURRENT reuses a matching one, and FLAG_IMMUTABLE is added when the target SDK
     * is S or newer, where a mutability flag is required.
     */
    public static PendingIntent createResendIntent(Context context) {
        Intent intent = new Intent(context, ReadMsgResendScheduler.class);
        intent.setAction("ACTION_RESEND_RESEND");

        int flags = PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent sender = PendingIntent.getBroadcast(context, 901231, intent, flags);

        return sender;
    }

}
