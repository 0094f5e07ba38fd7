/*
 * Handles the reply to the PMS device registration. On result code "000" it logs the returned data
 * and then the stored registration token. Any other code is ignored without logging.
 */
package app.push;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import app.api.ApiClient;
import app.badge.BadgeManager;
import app.util.AppLogger;

public final class PmsInitListener implements ApiClient.ResultCallback {
   public final PushSettingsManager manager;

   public PmsInitListener(PushSettingsManager pushSettingsManager) {
      this.manager = pushSettingsManager;
   }

   @Override
   public final void onResult(String errorCode, JSONObject data) {
      if ("000".equals(errorCode)) {
         PushSettingsManager pushSettingsManager = this.manager;
         AppLogger.logDebugMessage(pushSettingsManager.context, "com.example.app", "init pms device cert \n success result data ->\n", data);
         StringBuilder builder = new StringBuilder("PMS TOKEN : ");
         // The token is read from the "registration_id" preference through BadgeManager's context;
         // an empty or missing value is logged as "noToken".
         String registrationId = androidx.activity.PrefsUtil.getString(BadgeManager.getInstance(pushSettingsManager.context).context, "registration_id");
         String token = registrationId;
         if (TextUtils.isEmpty(registrationId)) {
            token = "noToken";
         }

         Log.d("com.example.app", builder.append(token).toString());
      }

   }
}
