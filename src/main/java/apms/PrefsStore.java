/*
 * Reads and writes the pref_pms preferences file through one editor, created in the constructor
 * and shared by every write. Each put is followed by a synchronous commit.
 */
package apms;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    // The same preferences, under the name PushReceiver and ZalreRenManager use
    public final SharedPreferences preferences;

    public PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        this.editor = this.prefs.edit();
        this.preferences = this.prefs;
    }

    public final int getPrefInt(String key, int defValue) {
        try {
            return this.prefs.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns -1, not defValue, when the read throws, e.g. when the key holds a value of
            // another type.
            return -1;
        }
    }

    public final void putPrefInt(String key, int value) {
        try {
            this.editor.putInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The commit runs even if the put failed, and it also saves any edits still pending on the
        // shared editor.
        this.editor.commit();
    }

    public final void saveBadgeTypeTime(long time) {
        try {
            this.editor.putLong("pushreceiver.badge.type.time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.editor.commit();
    }
}
