/*
 * Requests runtime permissions on behalf of one callback. The builder checks every permission and
 * reports granted at once when all are held. Otherwise it stores the callback in a shared map
 * under a fresh id and starts PermissionRequestActivity with that id and the permission list. The
 * activity later removes the callback with take and reports the outcome, so a parked callback is
 * called at most once.
 */
package permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import app.permission.PermissionCallback;
import m.lottegfr.kway.MainApplication;

/**
 * Asks the platform for a set of runtime permissions and hands the result to one callback:
 * granted when all of them are granted, denied otherwise.
 */
public class PermissionRequest {
    // Callbacks waiting for PermissionRequestActivity, keyed by the id it is started with.
    static final Map<Integer, PermissionCallback> pending = new HashMap<>();
    /**
     * Incremented only under the pending lock, so concurrent requests never get the same id unless
     * the int wraps around.
     */
    static int nextId = 0;

    public Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public PermissionCallback callback;
        public String[] permissions;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Same as request.
         */
        public void show() {
            request();
        }

        /**
         * Both permissions and callback must be set before this is called: a null array throws in
         * the loop. An empty array counts as all granted and calls onPermissionGranted straight
         * away.
         */
        public void request() {
            Context context = MainApplication.getInstance();
            boolean granted = true;
            for (String permission : permissions) {
                // The loop does not stop at the first missing permission, but the result is the
                // same: one missing permission sends the whole set to the screen.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // Already granted: no screen, the callback is told at once.
            if (granted) {
                callback.onPermissionGranted();
                return;
            }
            int id;
            synchronized (pending) {
                id = nextId++;
                pending.put(id, callback);
            }
            Intent intent = new Intent(context, PermissionRequestActivity.class);
            // The context is the application, not an activity, so starting an activity from it
            // requires the new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PermissionRequestActivity.EXTRA_ID, id);
            // Passes the full list, including permissions already granted, and the activity asks
            // for all of them.
            intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions);
            context.startActivity(intent);
        }
    }

    /**
     * Removes the callback as it returns it, so a second take for the same id, or an unknown id
     * such as -1, yields null.
     */
    static PermissionCallback take(int id) {
        synchronized (pending) {
            return pending.remove(id);
        }
    }
}
