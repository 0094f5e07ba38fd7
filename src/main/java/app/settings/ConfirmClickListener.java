/*
 * Positive-button handler of the consent dialog that SettingsFragment builds. On click it sends
 * the prepared AppInfoModel through PushSettingsManager.applyPushSettings and then dismisses the
 * dialog. The request is built before the dialog opens, so it carries the values stored at that
 * moment.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;

import app.push.PushSettingsManager;

import model.AppInfoModel;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final  SettingsFragment settingsFragment;
    public final Context context;
    public final AppInfoModel request;

    public ConfirmClickListener(SettingsFragment settingsFragment, Context context, AppInfoModel request) {
        this.settingsFragment = settingsFragment;
        this.context = context;
        this.request = request;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsFragment  settingsFragment = this.settingsFragment;
        // Throws NullPointerException if the fragment reference is null.
        settingsFragment.getClass();

        PushSettingsManager.getInstance(this.context).applyPushSettings(this.request);
        dialogInterface.dismiss();
    }
}
