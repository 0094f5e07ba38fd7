/*
 * Reports read messages to the server and keeps a pending list for retries. sendReadMsg posts one
 * message id to "readMsg.m". On a "000" reply it marks that row read, clears the "read_list"
 * preference and resets the resend counter. On any other code, resendReadMsgs adds the batch to
 * "read_list" and broadcasts to ReadMsgResendScheduler. ReadMsgAckCallback calls resendReadMsgs
 * with onlyResend true, which only broadcasts.
 */
package app.zalreren;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valtarel.sdk.api.request.ReadMsgResendScheduler;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import apms.ApmsLog;
import apms.DateUtils;
import apms.PushSettings;
import app.database.DatabaseHelper;
import app.messages.MessageDatabase;

public final class ReadMsgSender extends BaseHandler {
    public ReadMsgSender(Context context) {
        super(context);
    }

    /**
     * Merges readList with the JSON array already stored under "read_list", putting the new
     * entries first: new [a] and stored [b, c] give [a, b, c]. Duplicates are kept. If the stored
     * text is not a valid JSON array, only the new entries are written, replacing it.
     */
    private static void addReadMsgBatchListToPrefs(Context context, JSONArray readList) {
        JSONArray resultList = new JSONArray();
        String strReadList, newReadList;
        JSONArray existsReadList;
        try {
            for (int idx = 0; idx < readList.length(); idx++) resultList.put(readList.get(idx));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences appPrefs = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = appPrefs.edit();
        strReadList = "";
        try {
            strReadList = appPrefs.getString("read_list", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(strReadList)) {
            try {
                existsReadList = new JSONArray(strReadList);
                for (int idx = 0; idx < existsReadList.length(); idx++) {
                    resultList.put(existsReadList.get(idx));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        newReadList = resultList.toString();
        ApmsLog.debug("addReadMsgBatchListToPrefs " + newReadList);
        if (newReadList == null) {
            ApmsLog.error("[Prefs] value cannot be null");
        } else {
            try {
                ed.putString("read_list", newReadList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // commit writes to storage synchronously before the method returns.
            ed.commit();
        }
    }

    /**
     * Does nothing unless PushSettings.hasReceiverClass accepts ReadMsgResendScheduler for this
     * context. With onlyResend false, the batch is first appended to "read_list"; in both cases a
     * broadcast with ACTION_RESEND_START_FROM_READMSG is then sent to the scheduler.
     */
    public static void resendReadMsgs(ReadMsgSender sender, JSONArray readableMsgs, boolean onlyResend) {
        final String ACTION = "ACTION_RESEND_START_FROM_READMSG";
        Context context = sender.context;
        if (PushSettings.hasReceiverClass(context, ReadMsgResendScheduler.class)) {
            if (!onlyResend) addReadMsgBatchListToPrefs(context, readableMsgs);
            Intent resendIntent = new Intent(context, ReadMsgResendScheduler.class);
            resendIntent.setAction(ACTION);
            context.sendBroadcast(resendIntent);
        }
    }

    /**
     * Sends the read state of a message. On failure the message is stored
     * in the pending read list and a resend is scheduled.
     */
    public final void sendReadMsg(String readableMsgId, ApiClient.ResultCallback listener) {
        final String API_URL = "readMsg.m";
        final String KEY_READS = "reads", KEY_MSG_ID = "msgId", KEY_WORK_DAY = "workday";

        // The body is {"reads":[{"msgId": id, "workday": current date-time}]}. An empty or null id
        // sends an empty reads array.
        JSONArray readableMsgs = new JSONArray();
        JSONObject msg;
        if (!TextUtils.isEmpty(readableMsgId)) {
            msg = null;
            try {
                msg = new JSONObject();
                msg.put(KEY_MSG_ID, readableMsgId);
                msg.put(KEY_WORK_DAY, DateUtils.getCurrentDateTime());
            } catch (Exception e) {
                e.printStackTrace();
                msg = null;
            }
            readableMsgs.put(msg);
        }
        msg = null;
        try {
            msg = new JSONObject();
            msg.put(KEY_READS, readableMsgs);
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }

        try {
            api.sendRequest(API_URL, msg, new ApiClient.ResultCallback() {
                @Override
                public void onResult(String errCode, JSONObject response) {
                    if ("000".equals(errCode)) {
                        DatabaseHelper dbHlper = MessageDatabase.getInstance(context);
                        ContentValues values = new ContentValues();
                        values.put("READ_YN", "Y");
                        // Only the requested id is marked read, but the whole pending list is
                        // cleared and the resend count is reset to 0.
                        dbHlper.update("TBL_MSG", values, "MSG_ID=?", new String[]{readableMsgId});
                        SharedPreferences appPrefs = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor ed = appPrefs.edit();

                        try {
                            ed.putString("read_list", "");
                        } catch (Exception e) { e.printStackTrace(); }
                        ed.commit();
                        prefs.putPrefInt("PREF_READMSG_RESEND_COUNT", 0);
                    } else {
                        // With onlyResend false, this batch is added to the pending list before
                        // the resend broadcast.
                        resendReadMsgs(ReadMsgSender.this, readableMsgs, false);
                    }
                    // The caller's listener sees every reply, whether the code is "000" or not.
                    if (listener != null) listener.onResult(errCode, response);
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }
}
