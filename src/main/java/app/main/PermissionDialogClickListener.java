package app.main;

import android.content.DialogInterface;

import app.push.PushPermissionHelper;

/**
 * Positive button of the storage-denied dialog; starts PushPermissionHelper with the activity.
 */
public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
	public final MainBaseActivity activity;
	
	public PermissionDialogClickListener(MainBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PushPermissionHelper.requestPermission(activity.activity);
	}
}
