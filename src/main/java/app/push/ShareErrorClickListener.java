/*
 * Dialog button handler that tries the store app first and then the browser to show one fixed
 * app's listing. The context comes from the web view, reached through the share target's bridge
 * and its manager.
 */
package app.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the share error dialog: opens the store page of Instagram, or the web store
 * page when there is no store app.
 */
public final class ShareErrorClickListener implements DialogInterface.OnClickListener {
    public final WebViewManager.JsBridge.ShareTarget target;

    public ShareErrorClickListener(WebViewManager.JsBridge.ShareTarget target) {
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.target.bridge().manager().webView.getContext();
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
            // resolveActivity is checked first, so when no browser exists either, nothing happens
            // and nothing is thrown.
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        }
    }
}
