/*
 * Fetches an FCM registration token off the main thread and reports success to a callback.
 * doInBackground joins the sender IDs with commas and asks FirebaseInstanceId for a token with
 * scope FCM. A usable token is saved under registration_id through PrefsUtil. onPostExecute then
 * passes the result's flag to the callback on the main thread, and TokenResult carries that flag
 * between the two steps.
 */
package app.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import com.google.firebase.iid.FirebaseInstanceId;

import apms.ApmsLog;

import java.util.ArrayList;

public final class TokenRequestTask extends AsyncTask {

    public final Context context;
    /**
     * Joined with commas in doInBackground; with the single ID from the constructor, the joined
     * string is that ID alone.
     */
    public final ArrayList senderIds;
    public final TokenCallback callback;

    public TokenRequestTask(Context context, String senderId, TokenCallback callback) {
        this.context = context;
        this.senderIds = new ArrayList();
        this.senderIds.add(senderId);
        this.callback = callback;
    }

    /**
     * @see AsyncTask#doInBackground(Object...)
     */
    @Override
    public final Object doInBackground(Object[] objs) {
        TokenResult result = new TokenResult();

        // An empty joined string skips the request, leaving success false.
        String senderIdStr = "";
        if (senderIds != null) {
            StringBuilder buffer = new StringBuilder();
            for (int idx = 0; idx < senderIds.size(); idx++) {
                buffer.append((String) senderIds.get(idx));
                if (idx != senderIds.size() - 1) {
                    buffer.append(",");
                }
            }
            senderIdStr = buffer.toString();
        }
        if (!TextUtils.isEmpty(senderIdStr)) {
            String token = null;
            String message = null;
            try {
                FirebaseInstanceId instance2 = FirebaseInstanceId.getInstance(com.google.firebase.FirebaseApp.getInstance());
                token = instance2.getToken(senderIdStr, "FCM");
                message = "success";
            } catch (Exception e) {
                // On any failure the exception text becomes the logged message and token stays
                // null, so success is false.
                message = !TextUtils.isEmpty(e.toString()) ? e.toString() : "FirebaseInstanceId getToken error";
            }
            // Only whether a token arrived is logged, never its value.
            ApmsLog.info("[FCMRequestToken] senderId : " + senderIds.toString()
                + " token : " + (token == null ? null : "<hidden>")
                + " message : " + message);

            // The literal SERVICE_NOT_AVAILABLE counts as a failure, not a token.
            if (!TextUtils.isEmpty(token) && !"SERVICE_NOT_AVAILABLE".equals(token)) {
                result.success = true;
                PrefsUtil.putString(context, "registration_id", token);
            }
            else {
                result.success = false;
            }
        }

        return result;
    }

    @Override
    public final void onPostExecute(Object objResult) {
        TokenResult result = (TokenResult) objResult;
        super.onPostExecute(result);

        if (callback != null) {
            // With a null callback the result is dropped.
            callback.onCompleted(result.success);
        }

    }

    public interface TokenCallback {

        void onCompleted(boolean isSuccess);

    }

    public static final class TokenResult {
        public boolean success;
    }
}
