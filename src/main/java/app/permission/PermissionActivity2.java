package app.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import permissions.PermissionRequest;

import m.lottegfr.kway.R;
import m.lottegfr.kway.view.main.MainActivity;

public abstract class PermissionActivity2 extends AppCompatActivity implements View.OnClickListener {
    public PermissionActivity2 activity;
    public dialogs.PushDialog dialog;

    /**
     * Granted and denied take the same path: both open MainActivity with "permission" set to
     * "true" and finish this screen.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(PermissionActivity2.this.activity, MainActivity.class);
            intent.putExtra("permission", "true");
            PermissionActivity2 permissionActivity = PermissionActivity2.this;
            permissionActivity.startActivity(intent);
            permissionActivity.finish();
        }

        @Override
        public void onPermissionDenied() {
            Intent intent = new Intent(PermissionActivity2.this.activity, MainActivity.class);
            intent.putExtra("permission", "true");
            PermissionActivity2 permissionActivity = PermissionActivity2.this;
            permissionActivity.startActivity(intent);
            permissionActivity.finish();
        }
    };

    /**
     * Back is swallowed, so the permission flow is the only way forward from this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is portrait orientation.
        setRequestedOrientation(1);
        // The callback and the dialog listeners use this field as their Context. It is null until
        // onCreate runs.
        activity = this;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.permissionConfirm) {
            new PermissionRequest();
            PermissionRequest.Builder builder = new PermissionRequest.Builder();
            builder.callback = permissionCallback;
            // All four permissions go in one request, and a single callback fires for the whole
            // set.
            builder.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.CALL_PHONE"};
            builder.request();

        }

    }

}
