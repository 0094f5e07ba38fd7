/*
 * On cancel, calls cancel() on the same dialog that reported the cancellation.
 */
package app.push;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      dialog.cancel();
   }
}
