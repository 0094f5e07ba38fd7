package app.permission;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.push.PushPrefs;

public final class DenyClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity2 activity;

    public DenyClickListener(PermissionActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PermissionActivity2 permissionActivity = activity;
        // Declining still turns on all, night and message push. Only marketing push is set to "N".
        PushPrefs.getInstance(permissionActivity.activity).setAllPushYn("Y");
        PushPrefs.getInstance(permissionActivity.activity).setNightPushYn("Y");
        PushPrefs.getInstance(permissionActivity.activity).setMarketingPushYn("N");
        PushPrefs.getInstance(permissionActivity.activity).setMessagePushYn("Y");
        PushPrefs pushPrefs = PushPrefs.getInstance(permissionActivity.activity);
        SharedPreferences.Editor editor = pushPrefs.editor;
        // The flag is written through the shared editor. apply saves asynchronously, so a read
        // straight after may not see it on disk yet.
        editor.putBoolean("pushAsk", true);
        editor.apply();
        // dialog must already be set, or this throws.
        permissionActivity.dialog.dismiss();
    }
}
