/*
 * Ignores the reply it is called with and instead uploads the local inbox. It reads every
 * undeleted message outside group "999999" from TBL_MSG, copies the rows into PushMessage objects
 * and turns them into a JSON list. That list is posted to the push server for this app number. The
 * server's answer, on success or failure, only goes to the debug log.
 */
package app.push;

import android.app.Activity;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.config.AppConstants;
import net.renvanix.ResponseCallback;
import model.PushMessage;
import app.badge.BadgeManager;
import app.text.StringUtils;
import app.util.AppLogger;

public final class PushMessageListHandler implements ApiClient.ResultCallback {
    public final WebViewManager controller;

    public PushMessageListHandler(WebViewManager manager) {
        this.controller = manager;
    }

    @Override
    public final void onResult(String resultCode, JSONObject result) {
        BadgeManager badgeManager = BadgeManager.getInstance((Activity)controller.mpWebView.getContext());
        // Newest first by REG_DATE; ties fall back to USER_MSG_ID compared as an integer, so "10"
        // comes before "9" rather than after it as text would.
        Cursor cursor = badgeManager.database.rawQuery("SELECT *  FROM TBL_MSG WHERE MSG_GRP_CD!='999999' AND DEL_YN='N' ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");
        ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
        cursor.moveToFirst();

        // On an empty result isAfterLast() is already true after moveToFirst(), so the loop is
        // skipped and an empty "list" array is sent.
        while(!cursor.isAfterLast()) {
            messages.add(new PushMessage(cursor));
            cursor.moveToNext();
        }

        // Rows are already copied into PushMessage objects, so the cursor is closed before any JSON
        // or network work.
        cursor.close();

        try {
            JSONObject body = new JSONObject();
            JSONObject payload = new JSONObject();
            JSONArray jsonarray = new JSONArray();

            for (int i = 0; i < messages.size(); ++i) {
                JSONObject item = new JSONObject();
                item.put("msgId", messages.get(i).msgId);
                item.put("pushTitle", messages.get(i).pushTitle);
                item.put("pushMsg", messages.get(i).pushMsg);
                item.put("appLink", messages.get(i).appLink);
                item.put("regDate", messages.get(i).regDate);
                item.put("iconName", messages.get(i).iconName);
                item.put("msgText", messages.get(i).msgText);
                item.put("map1", messages.get(i).map1);
                item.put("map2", messages.get(i).map2);
                item.put("map3", messages.get(i).map3);
                item.put("msgType", messages.get(i).msgType);
                item.put("readYn", messages.get(i).readYn);
                item.put("expireDate", messages.get(i).expireDate);
                item.put("msgGrpCd", messages.get(i).msgGrpCd);
                item.put("msgGrpNm", messages.get(i).msgGrpNm);
                // Indexes grow from 0 by one, so put(i, item) appends in cursor order.
                jsonarray.put(i, item);
            }

            payload.put("list", jsonarray);
            // The list is sent as a string, not nested JSON: the body is {"stringify":
            // "{\"list\":[...]}"}, so the receiver has to parse the value a second time.
            body.put("stringify", payload.toString());
            // The path is pushApiUrl/appNo/push-messages; while no app number is stored,
            // getAppNo() returns "" and the URL becomes pushApiUrl + "//push-messages".
            String url = AppConstants.pushApiUrl + "/" + PushPrefs.getInstance((Activity)this.controller.webView.getContext()).getAppNo() + "/push-messages";
            Activity activity = (Activity)this.controller.mpWebView.getContext();
            // The shared base URL is set right before the post so this request uses httpConfig.
            api.ApiClient.setBaseUrl(AppConstants.httpConfig);
            api.ApiClient.post((Activity)this.controller.mpWebView.getContext(), url, body, new ResponseCallback() {

                @Override
                public void onSuccess(byte[] response) {
                    // The reply bytes are decoded with the platform default charset.
                    String temp = new String(response);
                    AppLogger.logDebug((Activity)PushMessageListHandler.this.controller.mpWebView.getContext(), "pushMessageList ",
                            StringUtils.format("Success [\n", temp, "\n]"));
                }

                @Override
                public void onFailure(int statusCode, byte[] response, Throwable e) {
                    AppLogger.logDebug((Activity)PushMessageListHandler.this.controller.mpWebView.getContext(), "pushMessageList Fail", StringUtils.format("status coe " , statusCode));
                    // The failure body may be null and is then logged as null; String.valueOf
                    // turns a null exception message into the text "null".
                    AppLogger.logDebug((Activity)PushMessageListHandler.this.controller.mpWebView.getContext(), "pushMessageList Fail", response == null ? null : new String(response));
                    AppLogger.logDebug((Activity)PushMessageListHandler.this.controller.mpWebView.getContext(), "pushMessageList Fail", String.valueOf(e.getLocalizedMessage()));

                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }

    }
}
