package apms;

import android.content.Context;

import androidx.activity.l_2;

import java.util.UUID;

public final class DeviceIdUtil {
    /**
     * A random UUID made on the first call and kept in the SDK settings, so it stays the same for
     * the installation. Used where ANDROID_ID is not unique to the device.
     */
    public static String getDeviceId(Context context) {
        String deviceId = l_2.b(context, "device_id");
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            l_2.k(context, "device_id", deviceId);
        }
        return deviceId;
    }
}
