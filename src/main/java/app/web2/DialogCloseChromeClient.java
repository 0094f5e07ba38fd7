/*
 * Chrome client for popup dialogs that behaves like BrowserChromeClient and dismisses the hosting
 * dialog when the page closes its window.
 */
package app.web2;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class DialogCloseChromeClient extends BrowserChromeClient {

    public final Dialog dialog;

    public DialogCloseChromeClient(Context context, ProgressBar progressBar, Dialog dialog) {
        super(context, progressBar);
        this.dialog = dialog;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        // The dialog owns the popup's web view, so dismissing it removes the whole popup.
        this.dialog.dismiss();
    }
}
