/*
 * Handles the agree button of the push-consent dialog shown by PermissionActivity. It turns on all
 * four push flags in PushPrefs, including marketing, records the pushAsk flag, and dismisses the
 * dialog before showing a follow-up message.
 */
package app.permission;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.R;

import app.push.PushPrefs;
import m.lottegfr.kway.view.permission.PermissionActivity;

public final class AgreeClickListener implements DialogInterface.OnClickListener {
    public final String message;
    public final PermissionActivity activity;

    public AgreeClickListener(PermissionActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Each setter call looks up PushPrefs again for the activity's context. The only
        // difference from DenyClickListener is that marketing is "Y" here rather than "N".
        PushPrefs.getInstance(activity.activity).setAllPushYn("Y");
        PushPrefs.getInstance(activity.activity).setNightPushYn("Y");
        PushPrefs.getInstance(activity.activity).setMarketingPushYn("Y");
        PushPrefs.getInstance(activity.activity).setMessagePushYn("Y");
        PushPrefs pushPrefs = PushPrefs.getInstance(activity.activity);
        SharedPreferences.Editor editor = pushPrefs.editor;
        // DenyClickListener writes this same flag, so it is set to true whichever button the user
        // presses.
        editor.putBoolean("pushAsk", true);
        // apply() persists the edit asynchronously, so the write does not block the click
        // callback.
        editor.apply();
        // The current dialog is dismissed first so the follow-up dialog does not stack on top of
        // it.
        activity.dialog.dismiss();
        // Only the agree path shows this follow-up dialog. It runs after dismissing the current
        // dialog, using R.string.app_name_ko and the message given at construction.
        MainApplication.getInstance().showDialog(activity.activity, activity.activity.getResources().getString(R.string.app_name_ko), this.message);
    }
}
