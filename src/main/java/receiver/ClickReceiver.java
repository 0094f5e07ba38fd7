/*
 * Turns a broadcast's extras into DialogParams, then starts MainActivity in a new task with
 * ACTION_MAIN and the link from those params as the "link" extra.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import m.lottegfr.kway.view.main.MainActivity;
import model.DialogParams;

/**
 * Receives the push-click broadcast (action "click") and opens the main screen with the push's
 * link, as NotificationClickResultActivity does.
 */
public class ClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DialogParams params = new DialogParams(intent.getExtras());
        Intent main = new Intent(context, MainActivity.class);
        // setFlags replaces any existing flags; the new task flag is needed because a receiver's
        // context is not an activity.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main.setAction(Intent.ACTION_MAIN);
        main.putExtra("link", params.getLink());
        context.startActivity(main);
    }
}
