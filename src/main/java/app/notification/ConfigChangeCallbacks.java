/*
 * Redraws the slide notification when the night-mode setting has changed since it was last drawn.
 * It reads shared state straight from the service (image list, index, bitmap cache and extras) and
 * returns early if any piece is missing. It redraws only with an image that is already cached. The
 * redraw reuses the service's current extras.
 */
package app.notification;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;

import apms.ApmsLog;
import apms.NotificationHelper;

public final class ConfigChangeCallbacks implements ComponentCallbacks {

    public final NotificationSlideService service;

    public ConfigChangeCallbacks(NotificationSlideService service) {
        this.service = service;
    }

    /**
     * @see ComponentCallbacks#onConfigurationChanged(Configuration)
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (service.imageUrls == null) {
            return;
        }
        // The image at the service's current index is the one redrawn, so the slide position is
        // kept.
        String imageUrl = service.imageUrls.get(service.index);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Bitmap bitmap = service.getCachedBitmap(imageUrl);
        if (bitmap == null) {
            return;
        }
        if (service.extras == null) {
            return;
        }
        // darkModeOn is written into extras by showNotification on each draw, so this compares
        // against the mode used for the last draw.
        boolean darkModePrev = service.extras.getBoolean("darkModeOn");
        boolean darkModeNow = NotificationHelper.getInstance()
            .isNightMode(service.getApplicationContext());
        if (darkModeNow == darkModePrev) {
            return;
        }
        ApmsLog.debug("refresh notification for darkMode");
        // false avoids calling startForeground again; only the notification content is replaced.
        service.showNotification(bitmap, false, service.extras);
    }

    /**
     * @see ComponentCallbacks#onLowMemory()
     */
    @Override
    public final void onLowMemory() {
    }

}
