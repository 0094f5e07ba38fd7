/*
 * Static device and app helpers. They read the installed version name, compare dotted version
 * strings, return the package name, and list root-marking file paths for a root check to probe.
 */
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
        // Flag 0 asks for the basic package info only; versionName itself can be null when the
        // manifest sets none.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares dotted versions number by number, so "1.10" is newer than "1.9" and "1.2.1" newer
     * than "1.2"; a missing number counts as 0. Below, at or above zero as a is older than, equal
     * to or newer than b.
     */
    public static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped: e.g. "1.2.1" gives the parts 1, 2 and 1.
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // For "1.2" against "1.2.1", the third step compares 0 with 1 and returns a negative
            // value. A part that is not a number, such as "2a", throws NumberFormatException, and
            // a null argument fails at split.
            int diff = Integer.compare(i < as.length ? Integer.parseInt(as[i]) : 0, i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private DeviceUtil() {
    }
}
