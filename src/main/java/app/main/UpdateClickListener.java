package app.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page for this package when the update dialog is confirmed.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
	public final Context context;
	
	public UpdateClickListener(MainBaseActivity context) {
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Intent appIntent = new Intent(Intent.ACTION_VIEW);
		appIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		try {
			// The market: scheme needs a store app; without one this throws and the web URL is
			// tried instead.
			context.startActivity(appIntent);
		} catch (ActivityNotFoundException e1) {
			final Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			// Guarded so a device with no browser does not throw a second
			// ActivityNotFoundException.
			if (webIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(webIntent);
			}
		}
	}
}
