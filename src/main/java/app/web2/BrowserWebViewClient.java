/*
 * Page-load client that ties the progress bar to page loads. Its two teardown methods both cancel
 * the pending progress-bar timer through PageLoadClient.
 */
package app.web2;

import android.content.Context;
import android.widget.ProgressBar;

import app.web.PageLoadClient;

/**
 * Page-load client of the main and detail web views: shows and hides the progress bar per page
 * (PageLoadClient). Also the shared client WebViewManager keeps.
 */
public class BrowserWebViewClient extends PageLoadClient {

    public BrowserWebViewClient(Context context, ProgressBar progressBar) {
        super(context, progressBar);
    }

    /**
     * Called when the screen is destroyed: cancels the pending progress-bar timer.
     */
    public void onDestroy() {
        cancelTimer();
    }

    public void release() {
        // Just an alias for onDestroy, so either teardown call cancels the timer.
        onDestroy();
    }
}
