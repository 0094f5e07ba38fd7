package app.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import b2.u;

import c2.i_2;

import com.valtarel.sdk.push.PushReceiver;

import app.api.ApiClient;

import apms.ApmsLog;

/**
 * On success, stores the bitmap in the static PushReceiver.thumbnailBitmap and flags a rich image.
 * On failure, logs the error. Both paths continue with loadThumbnail. A success with a null bitmap
 * does nothing further.
 */
public final class PushImageCallback implements i_2.d_2 {

    public final PushReceiver receiver;
    public final Context context;
    public final Intent intent;

    public PushImageCallback(PushReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void b(i_2.c response) {
        Bitmap bitmap = response.a;
        if (bitmap != null) {
            receiver.hasRichImage = true;
            PushReceiver.thumbnailBitmap = bitmap;
            receiver.loadThumbnail(context, intent);
        }
    }

    @Override
    public final void a(u e) {
        ApiClient apiClient = ApiClient.getInstance(context);
        ApmsLog.error("onErrorResponse:" + apiClient.describeError(e));
        receiver.loadThumbnail(context, intent);
    }

}
