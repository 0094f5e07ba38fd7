/*
 * Watches the dialog WebView's load progress and, once it reaches 100, posts a
 * ShowWebViewOnProgressRunnable to the UI thread to hide the spinner and reveal the page.
 */
package com.valtarel.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * shows the webview when loading progress reaches 100.
 *
 */
public final class DialogWebChromeClient extends WebChromeClient {
	
	public final DefaultDialog dialog;
	
	public DialogWebChromeClient(DefaultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if(newProgress >= 100) {
			ShowWebViewOnProgressRunnable run = new ShowWebViewOnProgressRunnable(this);
			this.dialog.runOnUiThread(run);
		}
	}
	
}
