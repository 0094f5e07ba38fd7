/*
 * Routes WebView downloads through a storage permission check. The download details are parked on
 * the activity's fields, then a permission request is made whose callback, downloadCallback, reads
 * those fields to enqueue the download.
 */
package app.main;

import android.webkit.DownloadListener;

import permissions.PermissionRequest;
import m.lottegfr.kway.view.main.MainActivity;

public final class DownloadStartListener implements DownloadListener {
	public final MainBaseActivity activity;
	
	public DownloadStartListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		// These fields must be set before request(), because downloadCallback reads them once
		// permission is granted.
		activity.downloadUrl = url;
		activity.userAgent = userAgent;
		activity.contentDisposition = contentDisposition;
		activity.mimeType = mimeType;
		
		PermissionRequest.Builder builder = new PermissionRequest.Builder();
		builder.callback = activity.downloadCallback;
		builder.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
		builder.request();
	}
}
