/*
 * Sends the user to the system settings page of this app.
 */
package app.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Confirm button of the storage-denied dialog: opens this app's details screen in the system
 * settings, where the permission can be granted.
 */
public final class PushPermissionHelper {
    public static void requestPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen is chosen by a "package:" URI built from this app's own package name.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
