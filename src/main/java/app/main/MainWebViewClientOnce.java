/*
 * Variant of MainWebViewClient with the same page-start and progress-bar handling. SET_CONFIG_PMS
 * is posted only for the first finished page whose URL contains AppConfig.setConfigUrl.
 */
package app.main;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.config.AppConfig;
import app.event.Event;
import app.event.EventType;
import app.web2.BrowserWebViewClient;
import m.lottegfr.kway.MainApplication;
import m.lottegfr.kway.view.main.MainActivity;
import org.greenrobot.eventbus.EventBus;

public final class MainWebViewClientOnce extends BrowserWebViewClient {
    public final MainActivity activity;

    /**
     * Latch for this client instance: once it is true, later matching loads post nothing, and a
     * new instance starts again from false.
     */
    public boolean configSent = false;

    public MainWebViewClientOnce(MainActivity activity, MainBaseActivity mainBase, ProgressBar progressBar) {
        super(mainBase, progressBar);
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The flag is set before posting, so even a load that finishes again during the post
        // cannot send a second event.
        if (!configSent && url.contains(AppConfig.setConfigUrl)) {
            configSent = true;
            EventBus.getDefault().post(new Event(EventType.SET_CONFIG_PMS));
        }
        // Unlike MainWebViewClient, the bar is hidden after the config check rather than before
        // it.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);

        // Runs on each page start until splashHiding becomes true.
        if (!MainApplication.getInstance().splashHiding) {
            activity.scheduleDelayedTask();
        }
    }
}
