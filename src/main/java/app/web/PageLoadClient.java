/*
 * Shows a progress bar while a WebView page loads and makes sure it is hidden again. When a page
 * starts, the bar becomes visible and a fresh Timer schedules a TimeoutTask for five seconds
 * later. Finishing or failing hides the bar and cancels that timer. If the timer fires first, the
 * task moves onto the UI thread, fills the bar to 100 and hides it a moment later. The context
 * must be an Activity, because the task casts it to one.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 웹접근이 제대로 되었는지 확인 (로딩바 lock 확인)
 */
public class PageLoadClient extends WebViewClient {

    /**
     * Holds at most one pending timeout; it is null when none is scheduled or once it has been
     * cancelled.
     */
    public Timer timer;

    public final ProgressBar progressBar;

    public final Context context;

    public PageLoadClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        progressBar.setVisibility(ProgressBar.VISIBLE);

        // Cancelling first keeps a quick second page start from leaving an older timeout running.
        cancelTimer();
        try {
            timer  = new Timer();
            timer.schedule(new TimeoutTask(), 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 5초 후에 progress bar hide 처리를 위해서
     */
    public final class TimeoutTask extends TimerTask {

        @Override
        public final void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Does nothing when onPageFinished or onReceivedError has already hidden the
                    // bar.
                    if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
                        progressBar.setProgress(100);
                        // The 100 ms delay lets the full bar be seen briefly before it disappears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }, 100L);
                    }
                }
            });
        }
    }

    /**
     * timer task 제거
     */
    public void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        progressBar.setVisibility(ProgressBar.INVISIBLE);
        if(timer != null ) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        if(timer != null ) {
            timer.cancel();
            timer = null;
        }
    }
}
