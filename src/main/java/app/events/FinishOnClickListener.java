/*
 * Dialog button handler that dismisses the dialog on click and, only when finishActivity is true,
 * first finishes the context, which must then be an Activity.
 */
package app.events;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final boolean finishActivity;
    public final Context context;
    public FinishOnClickListener(Context context) {
        this.finishActivity = false;
        this.context = context;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The only constructor sets this to false.
        if (finishActivity) {
            ((Activity)context).finish();
        }
        dialog.dismiss();
    }
}
