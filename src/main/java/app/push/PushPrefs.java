/*
 * Keeps push-related flags and IDs in the "cmt_preference" shared preferences behind one
 * process-wide instance. The master "pushYn" flag is linked to the three category flags
 * (marketing, message, night). Turning on any category while the master is off turns the master
 * on, and setAllPushYn sets all four at once.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BasePreferences;

public final class PushPrefs extends BasePreferences {
   public static PushPrefs instance;
   public final SharedPreferences prefs;
   public final SharedPreferences.Editor editor;

   public PushPrefs(Context context) {
      super(context);
      // All setters share one editor and write with apply().
      prefs = context.getSharedPreferences("cmt_preference", Context.MODE_PRIVATE);
      editor = prefs.edit();
   }

   /**
    * The first caller's context is the one kept; contexts passed later are ignored.
    */
   public static synchronized PushPrefs getInstance(Context context) {
      if (instance == null) {
         instance = new PushPrefs(context);
      }

      return instance;
   }

   public final String getAppNo() {
      // Returns "" until an app number is stored.
      return prefs.getString("appNo", "");
   }

   public final SharedPreferences getCustomPrefs() {
      return prefs;
   }

   /**
    * The device UUID made on first start; "" until it is set.
    */
   public final String getUUID() {
      return prefs.getString("UUID", "");
   }

   public final void setUUID(String value) {
      editor.putString("UUID", value);
      editor.apply();
   }

   /**
    * True once the permission screen has been shown; MainBaseActivity reads it to skip the screen.
    */
   public final void setPermissionPopup(boolean value) {
      editor.putBoolean("permissionPopup", value);
      editor.apply();
   }

   public final String getPushYn() {
      return prefs.getString("pushYn", "N");
   }

   public final void setMarketingPushYn(String value) {
      // The master flag takes the new value only while it is "N". Example: with pushYn "N",
      // setMarketingPushYn("Y") makes both "Y"; a later setMarketingPushYn("N") sets mktPushYn to
      // "N" but leaves pushYn "Y".
      if (getPushYn().equalsIgnoreCase("N")) {
         editor.putString("pushYn", value);
      }

      editor.putString("mktPushYn", value);
      editor.apply();
   }

   public final void setMessagePushYn(String value) {
      if (getPushYn().equalsIgnoreCase("N")) {
         editor.putString("pushYn", value);
      }

      editor.putString("msgPushYn", value);
      editor.apply();
   }

   public final void setNightPushYn(String value) {
      if (getPushYn().equalsIgnoreCase("N")) {
         editor.putString("pushYn", value);
      }

      editor.putString("nightPushYn", value);
      editor.apply();
   }

   public final void setPushEnabled(Boolean value) {
      // Unboxing means a null argument throws NullPointerException before anything is written.
      boolean enabled = value;
      editor.putBoolean("push_able", enabled);
      editor.apply();
   }

   public final void setPushPermissionAsked(Boolean value) {
      boolean asked = value;
      editor.putBoolean("pushPermissionAsk", asked);
      editor.apply();
   }

   public final void setAllPushYn(String value) {
      String flag;
      // Only "y" or "Y" with optional spaces, such as " y ", gives "Y"; null and every other value
      // give "N".
      if (value != null && value.toLowerCase().trim().equalsIgnoreCase("y")) {
         flag = "Y";
      } else {
         flag = "N";
      }

      editor.putString("pushYn", flag);
      editor.putString("mktPushYn", flag);
      editor.putString("msgPushYn", flag);
      editor.putString("nightPushYn", flag);
      editor.apply();
   }
}
