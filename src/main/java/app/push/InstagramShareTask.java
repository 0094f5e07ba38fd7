/*
 * Writes the share image to shared storage and then starts Instagram's add-to-story intent
 * pointing at it. The task runs on the UI thread once Glide has delivered the bitmap. The storage
 * route depends on the API level. From 29 on, a MediaStore row is inserted as pending, filled
 * through a file descriptor and then released. Below 29, a scaled copy is written under DCIM and
 * exposed through a FileProvider URI. In both paths the resulting URI gets read access for the
 * Instagram package before the activity starts, and the source application comes from the
 * ShareTarget that created the task.
 */
package app.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class InstagramShareTask implements Runnable {

    public final Bitmap bitmap;

    public final WebViewManager.JsBridge.ShareTarget target;

    public InstagramShareTask(WebViewManager.JsBridge.ShareTarget shareTarget, Bitmap bitmap) {
        this.target = shareTarget;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Uri uri;
        // The intent names no package, so any app that handles this action can receive it; the
        // source application extra identifies the caller to the receiver.
        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        intent.putExtra("source_application", this.target.sourceApp);
        intent.setType("image/png");
        // From API 29, apps write into shared collections through MediaStore instead of raw
        // external storage paths, so the two branches differ only in how the image and its URI are
        // produced.
        if (Build.VERSION.SDK_INT >= 29) {
            // Save the image into the media collection
            WebViewManager manager = this.target.bridge().manager();
            ContentValues values = new ContentValues();
            values.put("relative_path", "DCIM/shopapp");
            values.put("_display_name", "/instagram.png");
            values.put("mime_type", "image/png");
            // While pending is 1, other apps cannot see the row; it is cleared only after the
            // bytes are written.
            values.put("is_pending", Integer.valueOf(1));
            uri = manager.webView.getContext().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If the insert returns null, uri stays null, the intent still goes out with a null
            // asset extra, and no permission is granted below.
            if (uri != null) {
                try {
                    ParcelFileDescriptor descriptor = manager.webView.getContext().getContentResolver()
                            .openFileDescriptor(uri, "w", null);
                    if (descriptor != null) {
                        FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor());
                        // PNG is lossless, so the quality argument is ignored and the full-size
                        // bitmap is stored unchanged.
                        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        // Clearing first makes the update touch only is_pending, leaving path,
                        // name and type as inserted.
                        values.clear();
                        values.put("is_pending", Integer.valueOf(0));
                        manager.webView.getContext().getContentResolver().update(uri, values, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Save a scaled copy as a file and share it through the file provider
            WebViewManager manager = this.target.bridge().manager();
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/DCIM/shopapp");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir.getPath() + "/instagram.png");
            OutputStream stream = null;
            try {
                file.createNewFile();
                stream = new FileOutputStream(file);
                // The copy is forced to 480 by 640 whatever the source aspect ratio, so a square
                // image is stretched vertically.
                Bitmap.createScaledBitmap(this.bitmap, 480, 640, true)
                        .compress(Bitmap.CompressFormat.PNG, 60, stream);
                AppLogger.logDebugMessage(manager.webView.getContext(), "shareSns BitmapConvertFile : ", file.getPath());
                // Asks the media scanner to index the new file so it shows in galleries on these
                // older versions.
                manager.webView.getContext()
                        .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Context context = manager.webView.getContext();
            // The authority must match a FileProvider declared for the app; if the file lies
            // outside that provider's configured paths, getUriForFile throws.
            uri = FileProvider.getUriForFile(context, "m.lottegfr.kway.fileprovider", file);
        }
        intent.putExtra("interactive_asset_uri", uri);
        // The WebView's context must be an Activity, or this cast throws.
        Activity activity = (Activity) this.target.bridge().manager().webView.getContext();
        if (uri != null) {
            activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // When no app handles the action, startActivity throws ActivityNotFoundException; the
        // ShareTarget that posted this task catches it and shows an error dialog.
        activity.startActivity(intent);
    }
}
