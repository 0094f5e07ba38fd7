/*
 * Listener for WebView downloads on the detail screen. It copies the download's URL, user agent,
 * content disposition and MIME type onto DetailActivity, then asks for storage read permission.
 * The activity's permission handler reads those fields once the permission result arrives, so they
 * must be set before the request goes out.
 */
package download;

import android.webkit.DownloadListener;

import m.lottegfr.kway.view.detail.DetailActivity;
import permissions.PermissionRequest;

/**
 * DetailActivity's download listener (as app.main.DownloadStartListener is MainActivity's): keeps
 * the download details on the activity, then asks for storage permission; the activity's
 * downloadPermissionHandler starts the download or shows the denied dialog.
 */
public final class AppDownloadListener implements DownloadListener {
    public final DetailActivity activity;

    public AppDownloadListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // These assignments overwrite the fields from any earlier download, so only the latest
        // download is held.
        activity.downloadUrl = url;
        activity.userAgent = userAgent;
        activity.contentDisposition = contentDisposition;
        activity.mimeType = mimeType;

        PermissionRequest.Builder builder = new PermissionRequest.Builder();
        // The activity's handler gets the result and decides whether to start the download or show
        // the denied dialog.
        builder.callback = activity.downloadPermissionHandler;
        builder.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        builder.request();
    }
}
