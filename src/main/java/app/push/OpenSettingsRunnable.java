/*
 * Opens PushSettingsActivity. It reaches the web views through the menu listener, its long-click
 * listener and their WebViewManager, builds the intent from one web view's activity and starts it
 * from the other's context.
 */
package app.push;

import android.app.Activity;
import android.content.Intent;

import m.lottegfr.kway.view.settings.PushSettingsActivity;

public final class OpenSettingsRunnable implements Runnable {
   public final LinkMenuClickListener menuListener;

   public OpenSettingsRunnable(LinkMenuClickListener listener) {
      this.menuListener = listener;
   }

   @Override
   public final void run() {
      LinkMenuClickListener menuListener = this.menuListener;
      Intent intent = new Intent((Activity)menuListener.owner.owner.mpWebView.getContext(), PushSettingsActivity.class);
      menuListener.owner.owner.webView.getContext().startActivity(intent);
   }
}
