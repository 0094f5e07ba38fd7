package app.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version and package name, and the files whose presence marks a rooted device.
 */
public final class DeviceUtil {

    /**
     * Root-only files (su binaries, Superuser app). The root check also looks for "su" and
     * "busybox" under each entry, so only paths that exist on rooted devices alone belong here.
     */
    public static final String[] rootPaths = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/xbin/busybox"
    };

    /**
     * versionName of this app, or null when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private DeviceUtil() {
    }
}
