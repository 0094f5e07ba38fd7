package app.main;

import android.content.DialogInterface;

import app.push.PushPermissionHelper;

/**
 * Positive button of the storage-denied dialog; starts PushPermissionHelper with the activity.
 */
public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
	public final MainBaseActivity callback;
	
	public PermissionDialogClickListener(MainBaseActivity callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PushPermissionHelper.requestPermission(callback.activity);
	}
}
