/*
 * On a long press over a link in the managed web view, shows a two-item menu titled with the
 * pressed link's URL. The choice goes to LinkMenuClickListener together with this same hit result.
 */
package app.push;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import app.config.AppConstants;

public final class LinkLongClickListener implements View.OnLongClickListener {
   public final WebViewManager owner;

   public LinkLongClickListener(WebViewManager manager) {
      this.owner = manager;
   }

   @Override
   public final boolean onLongClick(View view) {
      try {
         WebView webView = owner.webView;
         WebView.HitTestResult hitTestResult = webView.getHitTestResult();
         int type = hitTestResult.getType();
         // 1 and 7 are the link hit types (anchor, image anchor)
         if (type == 1 || type == 7) {
            String[] items = {"\ub9c1\ud06c \ubcf5\uc0ac\ud558\uae30", "\uc778\ud130\ub137\uc73c\ub85c \uc5f4\uae30"};
            String webUrl = AppConstants.webUrl;
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.webView.getContext());
            builder.setTitle(hitTestResult.getExtra());
            // The hit result is passed along so the chosen action works on the link that was
            // pressed, not on a later one.
            builder.setItems(items, new LinkMenuClickListener(this, hitTestResult));
            builder.create().show();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Returning false leaves the long press unconsumed, so the view's own long-click handling
      // still runs.
      return false;
   }
}
