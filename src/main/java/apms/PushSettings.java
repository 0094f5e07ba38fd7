/*
 * Looks up push-notification settings from several places: PrefsUtil values, the app's manifest
 * receivers and meta-data, the pref_pms preferences file, JVM system properties and a cached
 * thumbnail image. Every method is static, takes a Context and keeps no state between calls. Most
 * of them turn lookup failures into a default return value rather than an exception.
 */
package apms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import java.io.File;

import org.json.JSONArray;

/**
 * Most getters prefer the PrefsUtil.getString value, then PrefsUtil.getStoredString, then a fixed
 * default.
 */
public final class PushSettings {
   /**
    * True only when a declared receiver's name equals name exactly. False when the package lookup
    * fails or the app declares no receivers.
    */
   public static boolean hasReceiver(Context context, String name) {
      PackageManager packageManager = context.getPackageManager();
      boolean found = false;
      try {
         ActivityInfo[] receivers = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
         // The receivers array is null when the app declares none; the loop checks for that, and
         // it keeps scanning after a match.
         for (int i = 0; receivers != null && i < receivers.length; i++) {
            if (name.equals(receivers[i].name)) {
               found = true;
            }
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      return found;
   }

   public static JSONArray getReadList(Context context) {
      // MODE_MULTI_PROCESS reloads the file if another process changed it.
      SharedPreferences prefs = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
      prefs.edit();
      String readList = "";
      try {
         readList = prefs.getString("read_list", "");
      } catch (Exception e) {
         e.printStackTrace();
      }
      JSONArray array = new JSONArray();
      try {
         // A missing key yields an empty string, which JSONArray rejects, so the result is an
         // empty array; the same happens for any stored value that is not a JSON array.
         array = new JSONArray(readList);
      } catch (Exception e) {
         // keeps the empty array
      }
      return array;
   }

   public static String getMqttServerUrl(Context context) {
      try {
         String url;
         String key;
         // Protocol S selects the SSL address and any other value selects the TCP one. The
         // fallback keys put url before the protocol name, the reverse of the first lookup's keys.
         if ("S".equals(PrefsUtil.getString(context, "private_protocol"))) {
            url = PrefsUtil.getString(context, "mqtt_server_ssl_url");
            if (!TextUtils.isEmpty(url)) {
               return url;
            }
            key = "mqtt_server_url_ssl";
         } else {
            url = PrefsUtil.getString(context, "mqtt_server_tcp_url");
            if (!TextUtils.isEmpty(url)) {
               return url;
            }
            key = "mqtt_server_url_tcp";
         }
         // A JVM system property named pms. plus the key, e.g. pms.mqtt_server_url_ssl, overrides
         // the stored string; the stored string is still read first, as the property's default.
         url = System.getProperty("pms." + key, PrefsUtil.getStoredString(context, key));
         return url;
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   public static void saveZalreRenStatus(Context context, String status) {
      // Writes to the same pref_pms file that getReadList reads, committing synchronously.
      SharedPreferences.Editor editor = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS).edit();
      try {
         editor.putString("pref_zalreren_status", status);
      } catch (Exception e) {
         e.printStackTrace();
      }
      editor.commit();
   }

   /**
    * Matches the class's canonical name against declared receiver names. False when the package
    * lookup fails or the app declares no receivers.
    */
   public static boolean hasReceiverClass(Context context, Class receiverClass) {
      PackageManager packageManager = context.getPackageManager();
      boolean found = false;
      try {
         ActivityInfo[] receivers = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
         for (int i = 0; receivers != null && i < receivers.length; i++) {
            // The class must have a canonical name, which is compared with each declared receiver
            // name.
            if (receiverClass.getCanonicalName().equals(receivers[i].name)) {
               found = true;
            }
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      return found;
   }

   public static String getNotiContent(Context context) {
      String content;
      boolean empty;
      try {
         String stored = PrefsUtil.getString(context, "APMS_NOTI_CONTENT");
         // Any non-null stored value wins, even an empty one, unlike the isEmpty checks elsewhere
         // in this class.
         if (stored != null) {
            return stored;
         }
         content = (String) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
               .get("APMS_NOTI_CONTENT");
         empty = TextUtils.isEmpty(content);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         return "";
      }
      // Empty or absent meta-data gives null, while a failed package lookup gives an empty string.
      if (!empty) {
         return content;
      }
      return null;
   }

   public static int getLargeIconResId(Context context) {
      try {
         String stored = PrefsUtil.getString(context, "APMS_SET_LARGE_ICON");
         if (!TextUtils.isEmpty(stored)) {
            return Integer.parseInt(stored);
         }
         // An empty stored string falls through to meta-data. A missing meta-data entry unboxes
         // null and throws NullPointerException, which the catch turns into 0, as it does for a
         // non-numeric stored string.
         return (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
               .get("APMS_SET_LARGE_ICON");
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Unlike getLargeIconResId, meta-data is read first. 0 counts as unset, so a meta-data value of 0
    * falls through to the stored value.
    */
   public static int getNotiSoundType(Context context) {
      int sound = 0;
      try {
         // A missing entry or a missing meta-data bundle throws inside the try and leaves sound at
         // 0.
         sound = (Integer) context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
               .get("APMS_SET_NOTI_SOUND");
      } catch (Exception e) {
         // falls back to the stored value
      }
      if (sound == 0) {
         String stored = PrefsUtil.getString(context, "APMS_SET_NOTI_SOUND");
         if (!TextUtils.isEmpty(stored)) {
            // Parsed outside any try, so a non-numeric stored value throws NumberFormatException
            // to the caller.
            sound = Integer.parseInt(stored);
         }
      }
      return sound;
   }

   /**
    * Falls back from the stored action to PrefsUtil.getStoredString, then to a package default, e.g.
    * "com.valtarel.sdk.click.com.example.app" for package com.example.app.
    */
   public static String getNotiReceiverAction(Context context) {
      String action = PrefsUtil.getString(context, "noti_receiver_action");
      if (!TextUtils.isEmpty(action)) {
         return action;
      }
      String configured = PrefsUtil.getStoredString(context, "noti_receiver");
      if (!TextUtils.isEmpty(configured)) {
         return configured;
      }
      return "com.valtarel.sdk.click." + context.getPackageName();
   }

   /**
    * Same fallback order as getNotiReceiverAction, with "com.valtarel.sdk.push.clickActivity."
    * before the package name.
    */
   public static String getClickActivityAction(Context context) {
      String action = PrefsUtil.getString(context, "NotificationClickActivityAction");
      if (!TextUtils.isEmpty(action)) {
         return action;
      }
      String configured = PrefsUtil.getStoredString(context, "push_click_activity_action");
      if (!TextUtils.isEmpty(configured)) {
         return configured;
      }
      return "com.valtarel.sdk.push.clickActivity." + context.getPackageName();
   }

   public static String getClickActivityClass(Context context) {
      String className = PrefsUtil.getString(context, "NotificationClickActivityClass");
      if (!TextUtils.isEmpty(className)) {
         return className;
      }
      String configured = PrefsUtil.getStoredString(context, "push_click_activity_class");
      if (!TextUtils.isEmpty(configured)) {
         return configured;
      }
      // Null when neither source names a class; this setting has no package-based default.
      return null;
   }

   public static boolean isThumbnailWhenExpanded(Context context) {
      String value = PrefsUtil.getString(context, "notification_show_thumbnail_when_expanded");
      // An unset value defaults to true; any set value other than exactly Y, such as y or N, gives
      // false.
      if (TextUtils.isEmpty(value)) {
         return true;
      }
      return "Y".equals(value);
   }

   public static boolean isLargeIconWhenExpanded(Context context) {
      String value = PrefsUtil.getString(context, "notification_show_large_icon_when_expanded");
      // Same rule as isThumbnailWhenExpanded: unset means true, and otherwise only Y means true.
      if (TextUtils.isEmpty(value)) {
         return true;
      }
      return "Y".equals(value);
   }

   public static int getTargetSdkVersion(Context context) {
      try {
         return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
      } catch (Exception e) {
         e.printStackTrace();
         // 0 when the package lookup fails.
         return 0;
      }
   }

   public static String getAppLabel(Context context) {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo;
      try {
         applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
         return context.getPackageName();
      } catch (Throwable e) {
         return context.getPackageName();
      }
      // The label is cast to String. A failed lookup, any other Throwable, or null info falls back
      // to the package name.
      return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo)
            : context.getPackageName());
   }

   public static Bitmap getThumbnailBitmap(Context context) {
      File directory = new File(context.getCacheDir(), "image");
      // Reads cacheDir/image/thumbnail.png; the result is null when the folder or file is missing,
      // when decoding fails, or when the read throws.
      File file = new File(context.getCacheDir(), "image/thumbnail.png");
      Bitmap bitmap = null;
      try {
         if (directory.exists() && directory.isDirectory() && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
         }
      } catch (Exception e) {
         // no thumbnail
      }
      return bitmap;
   }

   public static String getCustId(Context context) {
      // No fallback: whatever PrefsUtil.getString returns is passed through.
      return PrefsUtil.getString(context, "cust_id");
   }

   public static String getGcmProjectId(Context context) {
      String projectId = PrefsUtil.getString(context, "gcm_project_id");
      if (!TextUtils.isEmpty(projectId)) {
         return projectId;
      }
      // Unlike most getters here, no fixed default follows the stored string.
      return PrefsUtil.getStoredString(context, "gcm_project_id");
   }

   public static String getMqttFlag(Context context) {
      String flag;
      boolean empty;
      try {
         String stored = PrefsUtil.getString(context, "mqtt_flag");
         if (!TextUtils.isEmpty(stored)) {
            return stored;
         }
         flag = PrefsUtil.getStoredString(context, "mqtt_flag");
         empty = TextUtils.isEmpty(flag);
      } catch (Exception e) {
         e.printStackTrace();
         // N is the default both when neither source has a value and when a lookup throws.
         return "N";
      }
      if (!empty) {
         return flag;
      }
      return "N";
   }

   public static boolean isBigTextMode(Context context) {
      String value = PrefsUtil.getString(context, "big_text_mode");
      if (TextUtils.isEmpty(value)) {
         value = PrefsUtil.getStoredString(context, "big_text_mode");
      }
      // Empty in both sources counts as Y, so big text is on by default; any value other than Y
      // turns it off.
      return "Y".equals(TextUtils.isEmpty(value) ? "Y" : value);
   }

   public static boolean isStackable(Context context) {
      String value = PrefsUtil.getString(context, "notification_stackable");
      if (!TextUtils.isEmpty(value)) {
         // A set stackable value decides even when it is N; noti_group_flag is read only when that
         // value is empty, and true is the default.
         return "Y".equals(value);
      }
      String groupFlag = PrefsUtil.getStoredString(context, "noti_group_flag");
      if (!TextUtils.isEmpty(groupFlag)) {
         return "Y".equals(groupFlag);
      }
      return true;
   }
}
