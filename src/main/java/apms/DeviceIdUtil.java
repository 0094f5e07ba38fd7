/*
 * Gives the installation a stable identifier, made and stored through PrefsUtil on first use and
 * read back afterwards.
 */
package apms;

import android.content.Context;

import androidx.activity.PrefsUtil;

import java.util.UUID;

public final class DeviceIdUtil {
    /**
     * A random UUID made on the first call and kept in the SDK settings, so it stays the same for
     * the installation. Used where ANDROID_ID is not unique to the device.
     */
    public static String getDeviceId(Context context) {
        String deviceId = PrefsUtil.getString(context, "device_id");
        // An empty stored value means no id has been made yet; after the first call the same UUID
        // is returned every time.
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            PrefsUtil.putString(context, "device_id", deviceId);
        }
        return deviceId;
    }
}
