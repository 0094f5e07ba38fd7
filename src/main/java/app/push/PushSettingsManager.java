/*
 * Turns an AppInfoModel's yes/no receive choices into a PMS "setConfig.m" request and reports the
 * outcome as an event on EventDispatcher. The four flags are parsed and night reception is mapped
 * to a quiet-hours window. A range check then decides between sending the request and answering
 * the callback directly with code "102". That callback posts SET_CONFIG_PMS_SUCCESS with the
 * settings on "000", or SET_CONFIG_PMS_FAIL with the result otherwise.
 */
package app.push;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import bus.EventDispatcher;
import app.zalreren.ConfigStore;
import app.zalreren.SettingsCallback;
import app.event.Event;
import app.event.EventType;
import app.util.AppLogger;
import model.AppInfoModel;

public final class PushSettingsManager {
   public static volatile PushSettingsManager instance;
   public final Context context;

   public PushSettingsManager(Context context) {
      this.context = context;
   }

   /**
    * The first caller's context is kept for the life of the process.
    */
   public static synchronized PushSettingsManager getInstance(Context context) {
      if (instance == null) {
         instance = new PushSettingsManager(context);
      }

      return instance;
   }

   public static Boolean parseYesNo(String value) {
      Boolean result;
      // A null value throws NullPointerException; after trimming, only "y" in either case gives
      // true.
      if (value.toLowerCase().trim().equalsIgnoreCase("y")) {
         result = Boolean.valueOf(true);
      } else {
         result = Boolean.valueOf(false);
      }

      return result;
   }

   public final void applyPushSettings(final AppInfoModel settings) {
      ConfigStore store = new ConfigStore(context);
      boolean pushEnabled = parseYesNo(settings.getPushRcvYn());
      boolean infoEnabled = parseYesNo(settings.getPushInfoRcvYn());
      boolean advertEnabled = parseYesNo(settings.getPushAdvertRcvYn());
      boolean nightEnabled = parseYesNo(settings.getNightPushRcvYn());

      int startHour = 0;
      int endHour = 0;
      // Night reception on gives the window 20 to 8, later sent as "2000" and "0800"; off leaves
      // both hours at 0, sent as "0000" and "0000".
      if (nightEnabled) {
         startHour = 20;
      }
      if (parseYesNo(settings.getNightPushRcvYn())) {
         endHour = 8;
      }

      ApiClient.ResultCallback settingsCallback = new ApiClient.ResultCallback() {
         @Override
         public final void onResult(String resultCode, JSONObject result) {
            if (resultCode.equals("000")) {
               AppLogger.logInfo(context, "PMS set config success");
               EventDispatcher.getInstance().post(new Event(EventType.SET_CONFIG_PMS_SUCCESS, settings));
            } else {
               AppLogger.logInfoMessage(context, "PMS set config failed -> ", result);
               EventDispatcher.getInstance().post(new Event(EventType.SET_CONFIG_PMS_FAIL, result));
            }
         }
      };

      String msgFlag = pushEnabled ? "Y" : "N";
      String notiFlag = infoEnabled ? "Y" : "N";
      String mktFlag = advertEnabled ? "Y" : "N";
      boolean success = true;
      if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
         success = false;
      }

      if (success) {
         // Hours become HHMM with minutes fixed at 00, so 20 becomes "2000" and 8 becomes "0800".
         String etqStart = String.format("%02d%02d", startHour, 0);
         String etqEnd = String.format("%02d%02d", endHour, 0);

         try {
            // When the "app_deny_flag" preference is "Y" and notice or marketing reception is on,
            // both flags are also saved locally before the request is sent.
            if ("Y".equals(androidx.activity.PrefsUtil.getString(this.context, "app_deny_flag")) && ("Y".equals(notiFlag) || "Y".equals(mktFlag))) {
               androidx.activity.PrefsUtil.putString(this.context, "noti_flag", notiFlag);
               androidx.activity.PrefsUtil.putString(this.context, "mkt_flag", mktFlag);
            }

            JSONObject config;
            try {
               config = new JSONObject();
               config.put("msgFlag", msgFlag);
               config.put("notiFlag", notiFlag);
               config.put("mktFlag", mktFlag);
               config.put("etqStart", etqStart);
               config.put("etqEnd", etqEnd);
            } catch (Exception e) {
               e.printStackTrace();
               // If building the body fails, the request is still sent, with a null config.
               config = null;
            }

            // The request goes through a fresh ConfigStore, and the result callback is wrapped in
            // a SettingsCallback together with that store.
            store.api.sendRequest("setConfig.m", config, new SettingsCallback(store, settingsCallback));
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         JSONObject errorResponse = new JSONObject();
         try {
            errorResponse.put("code", "102");
            errorResponse.put("msg", "Invalid etiquette (start)time (H=0~23, M=0~59)");
         } catch (JSONException e) {
            e.printStackTrace();
         }
         // The local error goes through the same callback, so listeners get SET_CONFIG_PMS_FAIL
         // with this error object just as for a server failure.
         settingsCallback.onResult("102", errorResponse);
      }
   }
}
