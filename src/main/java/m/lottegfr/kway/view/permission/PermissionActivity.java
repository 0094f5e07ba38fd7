package m.lottegfr.kway.view.permission;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.permission.AgreeClickListener;
import app.permission.DenyClickListener;
import app.permission.PermissionActivity2;
import dialogs.PushDialog;
import m.lottegfr.kway.R;

/**
 * Permission screen: the confirm button requests the permissions, and the push consent dialog is
 * shown over it.
 */
public class PermissionActivity extends PermissionActivity2 {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.permissionConfirm).setOnClickListener(this);

        // Message of the follow-up dialog shown on agree, dated like the settings screen's notices.
        String agreeText = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(new Date()) + "\n푸시 마케팅 알림 수신에 동의 하셨습니다.";
        dialog = new PushDialog(activity, new AgreeClickListener(activity, agreeText), new DenyClickListener(activity));
        dialog.show();
    }
}
