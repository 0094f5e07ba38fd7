/*
 * Chrome client for the app's web views. When a page asks for a new window, it builds a new
 * MPWebView inside a full-screen dialog, gives that view a DialogCloseChromeClient and a
 * UrlIntentWebViewClient, and hands it back through the WebView transport message. It keeps a
 * progress bar updated. It sends file chooser requests to an image picker activity and keeps the
 * pending callback in a static field, so a later activity result can answer it through
 * videoViewOnActivityResult.
 */
package app.web2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;


import m.lottegfr.kway.webkit.MPWebView;

import app.push.WebViewManager;
import app.web.ProgressChromeClient;

public class BrowserChromeClient extends ProgressChromeClient {

    public final Context context;
    /**
     * Static, so it is shared by every instance, including the popup dialogs' clients. At most one
     * callback is pending; an older one is answered with null before it is replaced.
     */
    public static ValueCallback<Uri[]> fileCallback;
    public ProgressBar progressBar;

    public BrowserChromeClient(Context context, ProgressBar progressBar) {
        super(progressBar);
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Context context = view.getContext();
        MPWebView webview = new MPWebView(context);
        webview.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The agent ends with "/shop-android", the marker that the check below looks for.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ";" +
                Build.MODEL + "; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.182 Mobile Safari/537.36" +
                "/shop-android");

        // JavaScript is only enabled when the app's user agent marker is present
        String useragent = webSettings.getUserAgentString().replace("wv", "");
        // Removing "wv" leaves the marker intact, so with the agent set above this branch is
        // taken.
        if (useragent.contains("/shop-android")) {
            webSettings.setJavaScriptEnabled(true);
        } else {
            webSettings.setJavaScriptEnabled(false);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);

        // Applies only up to API 26 (Oreo).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setEnableSmoothTransition(true);
        }

        webSettings.setSupportMultipleWindows(true);
        webSettings.setDatabaseEnabled(true);
        // getDir gives an app-private directory named "database" for the WebView database.
        webSettings.setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getAbsolutePath());
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setTextZoom(100);
        // Third-party cookie control exists only from Lollipop on; older versions only turn
        // cookies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }


        // The dialog is built on the opener view's context, so it is tied to that view's window.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(webview);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);
        // The dialog is shown before the clients are attached and before the transport message is
        // sent.
        dialog.show();

        // The chrome client gets the dialog so that the page's window.close() can dismiss it; the
        // web view client gets it for its own dismissal rule.
        webview.setWebChromeClient(new DialogCloseChromeClient(context, progressBar, dialog));
        webview.setWebViewClient(new UrlIntentWebViewClient(context, progressBar, webview, dialog));

        // resultMsg.obj carries the WebViewTransport. Setting the new view on it and sending the
        // message lets WebView load the popup's content there, and returning true reports that a
        // window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webview);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public final void onProgressChanged(WebView view, int newValue) {
        super.onProgressChanged(view, newValue);

        // When the client was built with a null progress bar, the bar held by the WebViewManager
        // singleton is used and cached from then on.
        if (this.progressBar == null) {
            this.progressBar = WebViewManager.getInstance().progressBar;
        }

        this.progressBar.setProgress(newValue);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A second chooser request before a result arrives cancels the first with null, so no page
        // waits forever.
        if (this.fileCallback != null) {
            this.fileCallback.onReceiveValue(null);
            this.fileCallback = null;
        }
        fileCallback = filePathCallback;
        // The activity has to route the result of request 1150 back so that the stored callback
        // gets answered.
        final int REQUEST_CODE_IMAGE = 1150;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The next line needs context to be an Activity or it throws ClassCastException. Returning
        // true tells WebView that the callback will be answered later.
        Intent chooserIntent = Intent.createChooser(intent, "File Chooser");
        ((Activity) context).startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE);
        return true;
    }

    /**
     * Result of request 1101 (a video chosen for the page; nothing in the tree starts it): answers
     * the pending file callback like request 1150, with null when cancelled.
     */
    public final void videoViewOnActivityResult(int requestCode, int resultCode, Intent intent) {
        // Neither requestCode nor the result's origin is checked. The pending callback is answered
        // once and then cleared, so a repeated result does nothing.
        if (this.fileCallback != null) {
            this.fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            this.fileCallback = null;
        }
    }
}
