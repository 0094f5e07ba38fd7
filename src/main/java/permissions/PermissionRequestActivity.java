/*
 * Screen started with a request id and a permission array. On its first creation it asks the
 * platform for the permissions. When the answer arrives it finishes and passes granted or denied
 * to the callback PermissionRequest stored under that id.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionCallback;

/**
 * Transparent screen PermissionRequest starts to ask the platform for permissions; it hands the
 * answer to the waiting callback and closes.
 */
public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static final String EXTRA_ID = "permission_request_id";
    static final String EXTRA_PERMISSIONS = "permission_request_permissions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen still gets the answer to the request already made.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied; otherwise every entry must be granted, so
        // [GRANTED, DENIED] gives denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        finish();
        // Because take removes the callback, a repeated result for the same id finds nothing and
        // calls no one; -1 is used when the intent lacks the id.
        PermissionCallback callback = PermissionRequest.take(getIntent().getIntExtra(EXTRA_ID, -1));
        if (callback != null) {
            if (granted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
        }
    }
}
