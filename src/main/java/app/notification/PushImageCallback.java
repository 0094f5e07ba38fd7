/*
 * A Volley image listener for a push thumbnail. On a loaded bitmap it marks the receiver as having
 * a rich image, stores the bitmap in PushReceiver's static thumbnailBitmap and calls
 * loadThumbnail. On error it logs and still calls loadThumbnail, so that step runs whether or not
 * the image arrived.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.valtarel.sdk.push.PushReceiver;

import app.api.ApiClient;

import apms.ApmsLog;

public final class PushImageCallback implements ImageLoader.ImageListener {

    public final PushReceiver receiver;
    public final Context context;
    public final Intent intent;

    public PushImageCallback(PushReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley's immediate null-bitmap response is ignored; only the delivered image continues.
        if (bitmap != null) {
            receiver.hasRichImage = true;
            PushReceiver.thumbnailBitmap = bitmap;
            receiver.loadThumbnail(context, intent);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError e) {
        ApiClient apiClient = ApiClient.getInstance(context);
        ApmsLog.error("onErrorResponse:" + apiClient.describeError(e));
        receiver.loadThumbnail(context, intent);
    }

}
