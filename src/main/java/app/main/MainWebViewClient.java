/*
 * Web client for MainActivity that adds two steps to the base client. The progress bar is shown
 * when a page starts and hidden when it finishes, and a finished page whose URL contains
 * AppConfig.setConfigUrl posts SET_CONFIG_PMS on EventBus. While MainApplication's splashHiding is
 * false, every page start calls the activity's scheduleDelayedTask.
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

public final class MainWebViewClient extends BrowserWebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity, MainBaseActivity mainBase, ProgressBar progressBar) {
        super(mainBase, progressBar);
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.INVISIBLE);

        // A plain substring match, checked on every finished load, so reloads of a matching page
        // post the event again.
        if (url.contains(AppConfig.setConfigUrl)) {
            EventBus.getDefault().post(new Event(EventType.SET_CONFIG_PMS));
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);

        // Called on each page start until splashHiding becomes true, not just on the first one.
        if (!MainApplication.getInstance().splashHiding) {
            activity.scheduleDelayedTask();
        }
    }
}
