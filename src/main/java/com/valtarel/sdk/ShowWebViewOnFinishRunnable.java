/*
 * Posted by DialogWebViewClient when a page finishes; on the UI thread, it hides the dialog's
 * progress bar and makes its WebView visible.
 */
package com.valtarel.sdk;

import android.view.View;

/**
 * after working, webview show and progressbar hide.
 *
 */
public final class ShowWebViewOnFinishRunnable implements Runnable {
	
	public final DialogWebViewClient client;
	
	public ShowWebViewOnFinishRunnable(DialogWebViewClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		this.client.dialog.progressBar.setVisibility(View.GONE);
		this.client.dialog.webView.setVisibility(View.VISIBLE);
	}

}
