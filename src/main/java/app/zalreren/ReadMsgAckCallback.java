/*
 * Handles the server's reply for a batch of read messages held in readMsgs. On "000" it sets
 * READ_YN to "Y" for every msgId in the batch, clears "read_list" and resets the resend counter.
 * On any other code it asks ReadMsgSender.resendReadMsgs for another resend without adding the
 * batch again. The listener, if set, gets the reply last.
 */
package app.zalreren;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.valtarel.sdk.api.request.ResendResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.database.DatabaseHelper;
import app.messages.MessageDatabase;

public final class ReadMsgAckCallback implements ApiClient.ResultCallback {
    public final ReadMsgSender owner;
    public final JSONArray readMsgs;
    public final ApiClient.ResultCallback listener;

    public ReadMsgAckCallback(ReadMsgSender owner, JSONArray readableMsgs,
                              ResendResultCallback listener) {
        this.owner = owner;
        this.readMsgs = readableMsgs;
        this.listener = listener;
    }
    @Override
    public void onResult(String errCode, JSONObject response) {
        final JSONArray readableMsgs = readMsgs;
        ReadMsgSender sender = owner;
        if ("000".equals(errCode)) {
            DatabaseHelper dbHlper = MessageDatabase.getInstance(sender.context);
            String readableMsgId;
            JSONObject jsonObj;
            for (int idx = 0; idx < readableMsgs.length(); idx++) {
                // Each entry has its own try, so a malformed entry is skipped and the rest are
                // still marked read.
                try {
                    jsonObj = readableMsgs.getJSONObject(idx);
                    readableMsgId = jsonObj.getString("msgId");
                    ContentValues values = new ContentValues();
                    values.put("READ_YN", "Y");
                    dbHlper.update("TBL_MSG", values, "MSG_ID=?", new String[]{readableMsgId});
                } catch (Exception e) { e.printStackTrace(); }
            }
            SharedPreferences appPrefs = sender.context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor ed = appPrefs.edit();
            try {
                ed.putString("read_list", "");
            } catch (Exception e) { e.printStackTrace(); }
            ed.commit();
            sender.prefs.putPrefInt("PREF_READMSG_RESEND_COUNT", 0);
        } else ReadMsgSender.resendReadMsgs(sender, readableMsgs, true);

        if (listener != null) listener.onResult(errCode, response);
    }
}
