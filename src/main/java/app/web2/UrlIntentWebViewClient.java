/*
 * Web view client for popup views that decides which link loads leave the web view. Intent links
 * are parsed and launched as browsable activities with component and selector cleared. When
 * nothing resolves, the link's fallback web address loads instead, or the failure is logged. Store
 * links are launched directly. An apple.com address outside /privacy closes the popup dialog.
 * Returning true consumes the load, and false lets the view load the URL itself.
 */
package app.web2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.PrefsUtil;

import java.net.URISyntaxException;

import m.lottegfr.kway.webkit.MPWebView;

import app.util.AppLogger;

public final class UrlIntentWebViewClient extends app.web.PageLoadClient {

    public final MPWebView webView;
    public final Dialog dialog;

    public UrlIntentWebViewClient(Context context, ProgressBar progressBar, MPWebView webView, Dialog dialog) {
        super(context, progressBar);
        this.webView = webView;
        this.dialog = dialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final String TAG = "shouldOverrideUrlLoading";
        AppLogger.logDebugMessage(this.webView.getContext(), TAG, request.getUrl());
        // contains matches any scheme holding the text "intent", not only an exact "intent".
        if (request.getUrl().getScheme().contains("intent")) {
            try {
                Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector means the intent resolves only through its
                // action, data and categories, not a named component.
                intent.setComponent(null);
                intent.setSelector(null);
                // resolveActivity returns null when no installed activity can handle the intent.
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                    AppLogger.logDebugMessage(view.getContext(), "com.example.webapp", "shouldOverrideUrlLoading Act: ", intent);
                    return true;

                }
                // Reached only when no activity resolves; the page's fallback URL then loads in
                // this view when it is a web address.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (URLUtil.isNetworkUrl(fallbackUrl)) {
                    view.loadUrl(fallbackUrl);
                    AppLogger.logDebugMessage(view.getContext(), "com.example.webapp", "shouldOverrideUrlLoading FALLBACK: ", fallbackUrl);
                    return true;
                }
                // There is no handler and no network fallback, so the failure is only logged, and
                // only when debug logging is on; then the method falls through to return false.
                Context context = this.webView.getContext();
                try {
                    if (PrefsUtil.isDebugLogEnabled(context)) {
                        Log.e("SWC_LOG", AppLogger.buildLogMessage("Could not parse anythings"));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                // Thrown by startActivity. URLs starting with "kakaolink" open that app's store
                // listing instead, while others fall through to return false.
                if ((request.getUrl()).toString().startsWith("kakaolink")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.kakao.talk"));
                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException e) {
                Context context = this.webView.getContext();
                try {
                    if (PrefsUtil.isDebugLogEnabled(context)) {
                        Log.e("SWC_LOG", AppLogger.buildLogMessage("Invalid intent request"), e);
                    }
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }
            // Every intent-scheme path that is not handled ends here and lets the WebView try the
            // URL itself.
            return false;
        }


        if (request.getUrl() != null && request.getUrl().toString().startsWith("market://")) {
            try {
                Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    view.getContext().startActivity(intent);
                }
                // Returns true even when parseUri gave null, so the load is consumed without
                // launching anything.
                return true;
            } catch (URISyntaxException | ActivityNotFoundException e) {
                // After a parse or launch failure, control falls to the final return false.
                e.printStackTrace();
            }
        } else if (request.getUrl() != null) {
            if (request.getUrl().toString().indexOf("/privacy") < 0 && (request.getUrl().toString().indexOf("https://www.apple.com") > -1)) {
                this.dialog.dismiss();

            }
        }
        // Reached for ordinary web URLs and for failed store links; the web view loads them
        // normally.
        return false;
    }
}
