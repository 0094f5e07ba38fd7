/*
 * Handles a tap on a push notification. It rebuilds the dialog parameters from the push intent
 * kept by the base activity, then starts MainActivity in a new task with the parameter link as the
 * "link" extra, where handleIntent opens it if it is a shop page. It finishes itself afterwards.
 */
package m.lottegfr.kway.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import apms.ApmsLog;

import model.DialogParams;
import app.notification.NotificationBaseActivity;

import m.lottegfr.kway.view.main.MainActivity;

public class NotificationClickResultActivity extends NotificationBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DialogParams params = null;
        if (pushContext != null && pushIntent != null) {
            params = new DialogParams(pushIntent.getExtras());
        } else {
            ApmsLog.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
        }

        Intent intent = new Intent(NotificationClickResultActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("link", params.getLink());
        startActivity(intent);
        finish();
    }
}
