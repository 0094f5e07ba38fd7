/*
 * Carries out the link-menu choice on the URL held in the hit result. Index 0 copies it to the
 * clipboard, index 1 opens it with an ACTION_VIEW intent, and index 2 starts the push settings
 * screen through OpenSettingsRunnable on the activity's UI thread. Any other index does nothing.
 */
package app.push;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class LinkMenuClickListener implements DialogInterface.OnClickListener {
   public final WebView.HitTestResult hitTestResult;
   public final LinkLongClickListener owner;

   public LinkMenuClickListener(LinkLongClickListener listener, WebView.HitTestResult result) {
      this.owner = listener;
      this.hitTestResult = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      WebView.HitTestResult result = this.hitTestResult;
      LinkLongClickListener listener = this.owner;
      if (which != 0) {
         if (which != 1) {
            if (which == 2) {
               ((Activity)listener.owner.mpWebView.getContext())
                       .runOnUiThread(new OpenSettingsRunnable(this));
            }
         } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The intent names no package, so the system picks the app that handles this URL.
            intent.setData(Uri.parse(result.getExtra()));
            listener.owner.webView.getContext().startActivity(intent);
         }
      } else {
         ((ClipboardManager)listener.owner.webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", result.getExtra()));
      }

   }
}
