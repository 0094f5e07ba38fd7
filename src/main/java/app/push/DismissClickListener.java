/*
 * Dialog button listener that closes its dialog, whichever button fired it.
 */
package app.push;

import android.content.DialogInterface;

/**
 * Negative button of the dialogs DialogHelper builds: closes the dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
