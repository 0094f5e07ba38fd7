/*
 * Push consent dialog. The title comes from the app-name resource and the message is a fixed
 * question. It has one agree button and one decline button, each with a listener from the caller.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import m.lottegfr.kway.R;

/**
 * Push consent dialog of the permission screen: "동의" agrees, "미동의" declines; one of the two must
 * be chosen.
 */
public class PushDialog extends AlertDialog {

    public PushDialog(Context context, DialogInterface.OnClickListener agreeListener, DialogInterface.OnClickListener denyListener) {
        super(context);
        setTitle(context.getResources().getString(R.string.app_name_ko));
        setMessage("이벤트, 혜택 등 광고성 정보를 푸시 알림으로 받아보시겠습니까?");
        setButton(BUTTON_POSITIVE, "동의", agreeListener);
        setButton(BUTTON_NEGATIVE, "미동의", denyListener);
        // Back presses and outside taps do not close it, so one of the two buttons is the only way
        // out.
        setCancelable(false);
    }
}
