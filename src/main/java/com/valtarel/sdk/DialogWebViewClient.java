/*
 * Handles page events for the dialog's WebView: it keeps every navigation from loading, reveals
 * the page when loading ends, persists cookies, and logs load and HTTP errors.
 */
package com.valtarel.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apms.ApmsLog;

/**
 * class to handle webview page loading.
 *
 */
public final class DialogWebViewClient extends WebViewClient {
	
	public final DefaultDialog dialog;
	
	public DialogWebViewClient(DefaultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		ApmsLog.info("webview shouldOverrideUrlLoading() url : "+url);
		// Returning true tells WebView the app handled the URL, so links followed inside the
		// dialog never load; they are only logged.
		return true;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// This runs alongside the chrome client's progress check; whichever fires first shows the
		// page, and the later one sets the same visibility again.
		ShowWebViewOnFinishRunnable run = new ShowWebViewOnFinishRunnable(this);
		this.dialog.runOnUiThread(run);
		
		// Cookies are persisted through CookieSyncManager below API 21 and CookieManager.flush
		// from then on.
		if(Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		ApmsLog.info("webView onReceivedError()");
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);
		ApmsLog.info("webView onReceivedHttpError()");
	}
	
}
