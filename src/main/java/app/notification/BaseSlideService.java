/*
 * A started-only service base: binding is final and always returns null, so clients cannot bind.
 */
package app.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseSlideService extends Service {

    /**
     * @see Service#onBind(Intent)
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
