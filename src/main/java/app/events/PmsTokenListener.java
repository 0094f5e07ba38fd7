/*
 * Callback for an ApiClient request. On result code "000" it logs the returned data, then reads
 * the stored "registration_id" preference and logs it. Any other result code is ignored.
 */
package app.events;

import android.text.TextUtils;
import android.util.Log;

import androidx.activity.PrefsUtil;

import app.api.ApiClient;

import app.util.AppLogger;

import app.badge.BadgeManager;

import m.lottegfr.kway.MainApplication;

import org.json.JSONObject;

public final class PmsTokenListener implements ApiClient.ResultCallback {

    public final MainApplication application;

    public PmsTokenListener(MainApplication application) {
        this.application = application;
    }

    @Override
    public final void onResult(String resultCode, JSONObject resultData) {
        if ("000".equals(resultCode)) {
            AppLogger.logDebugMessage(this.application.applicationRef,"m.lottegfr.kway", "init pms device cert \n success result data ->\n", resultData);

            String token = PrefsUtil.getString(BadgeManager.getInstance(this.application.applicationRef).preferences, "registration_id");

            // TextUtils.isEmpty is true for both null and "", so a missing or blank id is logged
            // as "noToken".
            if (TextUtils.isEmpty(token)) {
                token = "noToken";
            }
            Log.d("m.lottegfr.kway", "PMS TOKEN : " + token);
        }
    }
}
