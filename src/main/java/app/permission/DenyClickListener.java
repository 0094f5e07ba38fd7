/*
 * Handles the deny button of the push-consent dialog. It sets the all, night and message flags to
 * "Y" and only marketing to "N", records pushAsk, then dismisses the dialog without any follow-up.
 */
package app.permission;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.push.PushPrefs;
import m.lottegfr.kway.view.permission.PermissionActivity;

public final class DenyClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public DenyClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PushPrefs.getInstance(activity.activity).setAllPushYn("Y");
        PushPrefs.getInstance(activity.activity).setNightPushYn("Y");
        // Marketing is the only flag that differs from the agree path.
        PushPrefs.getInstance(activity.activity).setMarketingPushYn("N");
        PushPrefs.getInstance(activity.activity).setMessagePushYn("Y");
        PushPrefs pushPrefs = PushPrefs.getInstance(activity.activity);
        SharedPreferences.Editor editor = pushPrefs.editor;
        // This flag is written on both paths, so it records that a choice was made, not which
        // choice.
        editor.putBoolean("pushAsk", true);
        editor.apply();
        activity.dialog.dismiss();
    }
}
