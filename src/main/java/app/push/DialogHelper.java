/*
 * Builds and shows an alert dialog from optional parts: a null title, message or button text
 * leaves that part out. The dialog is shown only while the context's activity is not finishing.
 */
package app.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogHelper {
   public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, boolean cancelable) {
      // A null context means no dialog and no error.
      if (context != null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         if (title != null) {
            builder.setTitle(title);
         }

         if (message != null) {
            builder.setMessage(message);
         }

         if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
         }

         if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DismissClickListener());
         }

         builder.setCancelable(cancelable);
         builder.setOnCancelListener(new DialogCancelListener());
         // The cast requires an Activity context; a dialog for a finishing activity is built but
         // never shown.
         if (!((Activity)context).isFinishing()) {
            builder.create().show();
         }

      }
   }
}
