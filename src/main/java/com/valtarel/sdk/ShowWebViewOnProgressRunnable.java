/*
 * Posted by DialogWebChromeClient once progress reaches 100; on the UI thread, it swaps the
 * dialog's progress bar for its loaded WebView.
 */
package com.valtarel.sdk;

import android.view.View;

/**
 * when loading is complete, progressbar hide and webview show.
 *
 */
public final class ShowWebViewOnProgressRunnable implements Runnable {
	
	public final DialogWebChromeClient client;
	
	public ShowWebViewOnProgressRunnable(DialogWebChromeClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		this.client.dialog.progressBar.setVisibility(View.GONE);
		this.client.dialog.webView.setVisibility(View.VISIBLE);
	}
}
