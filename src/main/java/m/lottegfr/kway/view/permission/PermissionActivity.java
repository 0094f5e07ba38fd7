/*
 * Screen that asks for the app's permissions. onCreate locks portrait, wires the confirm button
 * and at once shows the push consent dialog. The dialog's agree and deny listeners get this
 * activity and a dated agree message. The confirm button sends one request for storage read and
 * write, camera and phone-call permissions. Whatever the outcome, the callback opens MainActivity
 * with "permission" set to "true" and finishes this screen.
 */
package m.lottegfr.kway.view.permission;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.permission.AgreeClickListener;
import app.permission.DenyClickListener;
import app.permission.PermissionCallback;
import dialogs.PushDialog;
import permissions.PermissionRequest;
import m.lottegfr.kway.R;
import m.lottegfr.kway.view.main.MainActivity;

/**
 * Permission screen: the confirm button requests the permissions, and the push consent dialog is
 * shown over it.
 */
public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {
    public PermissionActivity activity;
    /**
     * Kept in a field after being shown from onCreate.
     */
    public dialogs.PushDialog dialog;

    /**
     * Granted and denied take the same path: both open MainActivity with "permission" set to
     * "true" and finish this screen.
     */
    public final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(PermissionActivity.this.activity, MainActivity.class);
            intent.putExtra("permission", "true");
            startActivity(intent);
            // Finishing after the start takes this screen off the back stack, so back from the
            // main screen does not return here.
            finish();
        }

        @Override
        public void onPermissionDenied() {
            Intent intent = new Intent(PermissionActivity.this.activity, MainActivity.class);
            intent.putExtra("permission", "true");
            startActivity(intent);
            finish();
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
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The callback and the dialog listeners use this field as their Context. It is null until
        // onCreate runs.
        activity = this;
        setContentView(R.layout.activity_permission);
        findViewById(R.id.permissionConfirm).setOnClickListener(this);

        // Message of the follow-up dialog shown on agree, dated like the settings screen's notices.
        String agreeText = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(new Date()) + "\n푸시 마케팅 알림 수신에 동의 하셨습니다.";
        // Shown at once over the layout. Because PushDialog cannot be cancelled, the user answers
        // it before reaching the confirm button.
        dialog = new PushDialog(activity, new AgreeClickListener(activity, agreeText), new DenyClickListener(activity));
        dialog.show();
    }

    @Override
    public void onClick(View view) {

        // The confirm button is the only view wired to this listener.
        if (view.getId() == R.id.permissionConfirm) {
            PermissionRequest.Builder builder = new PermissionRequest.Builder();
            builder.callback = permissionCallback;
            // All four permissions go in one request, and a single callback fires for the whole
            // set.
            builder.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.CALL_PHONE"};
            builder.request();

        }

    }

}
