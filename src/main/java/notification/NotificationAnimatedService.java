/*
 * Foreground service. On a start intent with extras and the expected action, it hands the push
 * extras to PushReceiver once, posts the built notification as its foreground notification, and
 * broadcasts a badge update. The extras stay in a field until destruction; then a second badge
 * broadcast carries them and the field is cleared, so that broadcast goes out at most once. A
 * start with no intent, no extras or another action calls stopSelf and does nothing else.
 */
package notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.valtarel.sdk.push.PushReceiver;

import apms.ApmsLog;
import apms.NotificationHelper;

import app.notification.BaseSlideService;

/**
 * 애니메이션 리치 푸시(category "A") 서비스. The animated sibling of NotificationSlideService:
 * PushReceiver starts it with action "NotificationAnimatedService.ACTION_START", notificationId 236
 * and richPushType "A". It dispatches the push once, then stays in the foreground showing it, with
 * the rich image PushReceiver loaded (big picture) or as big text. ACTION_STOP, any other action and
 * stopService (NotificationStopReceiver) end it.
 */
public final class NotificationAnimatedService extends BaseSlideService {

    /**
     * Extras of the last accepted start; while non-null, the closing badge broadcast in onDestroy
     * is still owed.
     */
    public Bundle extras;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Rejected starts return START_NOT_STICKY after stopSelf, so the system does not recreate
        // the service only to hand it a null intent.
        if (intent == null || intent.getExtras() == null
                || !"NotificationAnimatedService.ACTION_START".equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        extras = intent.getExtras();
        // Defaults to false when the start intent carries no such extra; the value goes to
        // whichever builder is used.
        boolean hasThumbnail = intent.getBooleanExtra("EXTRA_KEY_HAS_THUMBNAIL", false);
        Context context = getApplicationContext();
        // Read before anything else reaches PushReceiver, whose onReceive clears the static image.
        Bitmap picture = PushReceiver.thumbnailBitmap;
        new PushReceiver().dispatchPushMessage(context, extras);

        // Uses the big text layout when no image was loaded, passing false as its third argument.
        NotificationCompat.Builder builder = picture != null
                ? NotificationHelper.buildBigPictureNotification(context, extras, picture, hasThumbnail)
                : NotificationHelper.buildBigTextNotification(context, extras, false, hasThumbnail);
        // Uses the same id, 236, that the start intent names, so this is the notification
        // stopForeground(true) later removes.
        startForeground(236, builder.build());

        // Badge +1 for the shown push; onDestroy sends type 1 with the push extras.
        Intent badgeServiceIntent = new Intent(context, PushReceiver.class);
        badgeServiceIntent.setAction("pushreceiver.badge.action");
        badgeServiceIntent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(badgeServiceIntent);
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ApmsLog.debug("NotificationAnimatedService onDestroy()");
        // Guarded by extras, so a service that only ever saw rejected starts sends no type 1
        // broadcast.
        if (extras != null) {
            Intent badgeServiceIntent = new Intent(getApplicationContext(), PushReceiver.class);
            badgeServiceIntent.setAction("pushreceiver.badge.action");
            badgeServiceIntent.putExtra("pushreceiver.badge.type", 1);
            badgeServiceIntent.putExtras(extras);
            sendBroadcast(badgeServiceIntent);
            extras = null;
        }
        // The true argument removes the foreground notification as well as ending the foreground
        // state.
        stopForeground(true);
    }
}
