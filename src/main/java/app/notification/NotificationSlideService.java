/*
 * Shows a foreground notification that cycles through a list of images, with previous, next and
 * close buttons that restart this same service with an action. onStartCommand parses the image
 * URLs from the push extras. On the start action it dispatches the push, posts a text notification
 * on Android O and later, loads the first image, and then prefetches the rest into bitmapCache
 * through a private Volley queue. Previous and next move index around the list, skipping images
 * not yet cached, and redraw through showNotification, which also records the night-mode state in
 * extras for ConfigChangeCallbacks. onDestroy broadcasts to PushReceiver, cancels pending loads
 * and drops all shared state.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import com.valtarel.sdk.push.PushReceiver;

import model.DialogParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import m.lottegfr.kway.R;

import apms.ApmsLog;
import apms.NotificationHelper;
import apms.NotificationSizeInfo;
import apms.PushSettings;

import app.api.ApiClient;
import app.api.AppConfig;
import cache.BitmapCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 슬라이드 노티피케이션 서비스
 */
public final class NotificationSlideService extends BaseSlideService {

    /**
     * Read from every command intent and passed to each builder call; it decides whether the slide
     * bitmap is used for the large icon.
     */
    public boolean hasThumbnail = false;
    /**
     * Payload of the latest command; showNotification replaces it with the bundle it drew,
     * including the darkModeOn flag.
     */
    public Bundle extras;

    /**
     * Non-empty URLs from the img array inside the c extra, in order; rebuilt on every command and
     * null after onDestroy.
     */
    public List<String> imageUrls;
    /**
     * Private Volley queue with NoCache and four network threads, started in onCreate and
     * cancelled in onDestroy.
     */
    public RequestQueue imageLoader;
    /**
     * Position in imageUrls of the image on screen; wraps around in both directions.
     */
    public int index;
    /**
     * Set once the start action has run, so a second start on this instance forwards the push
     * instead of restarting the slides.
     */
    public boolean started = false;
    /**
     * Decoded bitmaps keyed by URL; previous and next only ever land on images present here.
     */
    public HashMap<String, Bitmap> bitmapCache;

    public NotificationSlideService() {}

    @Override
    public final void onCreate() {
        super.onCreate();
        index = 0;
        imageUrls = new ArrayList<>();
        bitmapCache = new HashMap<>();

        // Sends the badge action to PushReceiver with type 5 on creation; onDestroy sends the same
        // action with type 1 plus the extras.
        Intent badgeServiceIntent = new Intent(getApplicationContext(), PushReceiver.class);
        badgeServiceIntent.setAction("pushreceiver.badge.action");
        badgeServiceIntent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(badgeServiceIntent);
        // One loader per service instance. onDestroy cancels its requests.
        imageLoader = new RequestQueue(new NoCache(), AppConfig.getNetwork(), 4);
        imageLoader.start();
        // Registered only on API 28, the same level where showNotification picks a night layout,
        // so a dark-mode switch can redraw the expanded view.
        if (Build.VERSION.SDK_INT == 28) {
            registerComponentCallbacks(getConfigChangeCallbacks());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ApmsLog.debug("NotificationSlideService onDestroy()");
        Intent badgeServiceIntent = new Intent(getApplicationContext(), PushReceiver.class);
        badgeServiceIntent.setAction("pushreceiver.badge.action");
        badgeServiceIntent.putExtra("pushreceiver.badge.type", 1);
        if (extras != null) badgeServiceIntent.putExtras(extras);
        sendBroadcast(badgeServiceIntent);
        // getConfigChangeCallbacks returns the instance registered in onCreate; any failure while
        // unregistering is ignored.
        if (Build.VERSION.SDK_INT == 28) {
            try {
                unregisterComponentCallbacks(getConfigChangeCallbacks());
            } catch (Exception ignore) {
            }
        }
        // With the collections nulled, getCachedBitmap returns null and ConfigChangeCallbacks
        // returns at its first check.
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        if (extras != null) {
            extras.clear();
            extras = null;
        }
        if (imageLoader != null) {
            // Cancels every request still queued or in flight on this loader.
            imageLoader.cancelAll(request -> true);
            imageLoader = null;
        }
        started = false;
        // true also removes notification 235 posted by this service.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Read before the early exits, so hasThumbnail changes even when the command is rejected.
        hasThumbnail = intent.getBooleanExtra("EXTRA_KEY_HAS_THUMBNAIL", false);
        String action = intent.getAction();
        // A command without an action or extras stops the service; START_NOT_STICKY keeps the
        // system from recreating it afterward.
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        extras = intent.getExtras();
        String images = "";
        // The list is rebuilt from each command's payload; button intents carry the same extras,
        // so previous and next re-parse the same URLs.
        imageUrls.clear();
        if (extras != null) {
            String uid = extras.getString("i");
            String title = extras.getString("notiTitle");
            String ment = extras.getString("notiMsg");
            String img = extras.getString("notiImg");
            String message = extras.getString("message");
            String sound = extras.getString("sound");
            String tagList = extras.getString("t");
            String popupFlag = extras.getString("popupFlag");
            String link = extras.getString("d");
            String category = extras.getString("category");
            String style = extras.getString("style");
            images = extras.getString("c");
            String routingList = extras.getString("ft");
            int notificationId = extras.getInt("notificationId");
            String thumbnail = extras.getString("thumbnail");
            String colorize = extras.getString("colorize");
        }

        // The img value is read as a string and parsed again as an array. Example: c =
        // {"img":["u1","","u2"]} yields imageUrls [u1, u2], skipping the empty entry.
        if (!TextUtils.isEmpty(images)) {
            try {
                JSONObject object = new JSONObject(images);
                String imgs = object.getString("img");
                if (!TextUtils.isEmpty(imgs)) {
                    JSONArray array  = new JSONArray(imgs);
                    for (int i = 0; i < array.length(); i++) {
                        if (!TextUtils.isEmpty(array.getString(i))) {
                            imageUrls.add(array.getString(i));
                        }
                    }
                }
            } catch (JSONException pe) {
                // On a parse error, any URLs already added stay in the list.
                ApmsLog.error("parsed error : " + pe.toString());
            }
        }
        // With no usable image there is nothing to slide, so the service stops.
        if (imageUrls.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if ("NotificationSlideService.ACTION_START".equals(action)) {
            if (started) {
                stopSelf();
                // 이미 실행 중이면 푸시를 PushReceiver로 다시 보낸다.
                Context receiverContext = getApplicationContext();
                Intent receiverIntent = new Intent(getApplicationContext(), PushReceiver.class);
                // The forwarded broadcast uses the FCM receive action with the full payload.
                receiverIntent.setAction("com.google.android.fcm.intent.RECEIVE");
                receiverIntent.putExtras(extras);
                receiverContext.sendBroadcast(receiverIntent);
                return START_NOT_STICKY;
            }
            Context receiverContext = getApplicationContext();
            // The push is dispatched once per started instance, before any slide is drawn.
            new PushReceiver().dispatchPushMessage(receiverContext, extras);

            started = true;
            // The slideshow always begins at the first URL.
            index = 0;
            String imageUrl = imageUrls.get(index);
            // On O and later the service enters the foreground right away with a big-text
            // notification, before the image loads; id 235 is shared with showNotification, so
            // later draws replace it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle bundle = extras;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = NotificationHelper.getInstance().buildBigTextNotification(getApplicationContext(), bundle, true, hasThumbnail);
                builder.setOnlyAlertOnce(true);
                startForeground(235, builder.build());
                mNotificationManager.notify(235, builder.build());
            }
            // On a cache hit the bitmap is shown at once; otherwise it is fetched over the network
            // first.
            Bitmap bitmap = getCachedBitmap(imageUrl);
            if (bitmap == null) {
                // Each request gets its own ImageLoader over the shared queue; bitmaps are kept
                // afterward only in bitmapCache.
                new ImageLoader(imageLoader, new BitmapCache())
                    .get(imageUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Bitmap loaded = response.getBitmap();
                            // Volley can first answer with a null bitmap while the request is
                            // pending; the later call carries the image.
                            if (loaded == null) {
                                return;
                            }
                            ApmsLog.debug("action_start image 0 is cashed " + imageUrl);
                            bitmapCache.put(imageUrl, loaded);
                            // The first image is drawn with startForeground true, and only then
                            // are the other URLs prefetched.
                            showNotification(loaded, true, extras);
                            preloadImages(imageUrls);
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            ApiClient apiClient = ApiClient.getInstance(getApplicationContext());
                            ApmsLog.error("onErrorResponse:" + apiClient.describeError(e));
                            // Without the first image there is nothing to show, so the service
                            // stops.
                            stopSelf();
                        }
                });
            }
            else {
                showNotification(bitmapCache.get(imageUrl), true, extras);
            }
        }
        else if ("NotificationSlideService.ACTION_PREV".equals(action)) {
            // Example with 3 URLs: index 0 steps to -1, which wraps to 2.
            index--;
            if (index < 0) {
                index = imageUrls.size() - 1;
            }
            String imageUrl = imageUrls.get(index);
            Bitmap bitmap = getCachedBitmap(imageUrl);
            if (bitmap == null) {
                // 캐시된 이미지가 나올 때까지 건너뛴다.
                do {
                    index--;
                    if (index < 0) {
                        index = imageUrls.size() - 1;
                    }
                    bitmap = getCachedBitmap(imageUrls.get(index));
                } while (bitmap == null && index != imageUrls.indexOf(imageUrl));
                // The loop ends at a cached image or back at the first position of the starting
                // URL; if nothing is cached, nothing is redrawn.
                if (bitmap != null) showNotification(bitmap, false, extras);
                // Every URL still missing from the cache is requested again, so a later press can
                // find it.
                preloadImages(imageUrls);
            }
            else {
                showNotification(bitmapCache.get(imageUrl), false, extras);
            }
        }
        else if ("NotificationSlideService.ACTION_NEXT".equals(action)) {
            // With 3 URLs, index 2 wraps to 0.
            index = nextIndex();
            String imageUrl = imageUrls.get(index);
            Bitmap bitmap = getCachedBitmap(imageUrl);
            if (bitmap == null) {
                // 캐시된 이미지가 나올 때까지 건너뛴다.
                do {
                    index = nextIndex();
                    bitmap = getCachedBitmap(imageUrls.get(index));
                } while (bitmap == null && index != imageUrls.indexOf(imageUrl));
                // As with previous, the notification is redrawn only if some image was cached.
                if (bitmap != null) showNotification(bitmap, false, extras);
                preloadImages(imageUrls);
            }
            else {
                showNotification(bitmapCache.get(imageUrl), false, extras);
            }
        }
        else {
            // ACTION_STOP 및 그 외의 액션은 서비스를 종료한다.
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns the bitmap for url, or null when it is absent or after onDestroy has nulled the map;
     * ConfigChangeCallbacks calls it too.
     */
    public final Bitmap getCachedBitmap(String url) {
        if (bitmapCache == null) {
            return null;
        }
        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }
        return null;
    }

    /**
     * Requests each non-empty URL not yet in bitmapCache. Results only fill the cache and do not
     * redraw, so a fetched image appears on a later previous or next. Nothing here tracks requests
     * in flight, so each call asks again for every URL still missing.
     */
    public final void preloadImages(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (bitmapCache.containsKey(url)) {
                continue;
            }
            // Captured only for the log line in the callback.
            final int position = i;
            new ImageLoader(imageLoader, new BitmapCache())
                .get(url, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap loaded = response.getBitmap();
                        if (loaded == null) {
                            return;
                        }
                        ApmsLog.debug("requestImageList() image " + position + " loading is complete " + url);
                        bitmapCache.put(url, loaded);
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ApiClient apiClient = ApiClient.getInstance(getApplicationContext());
                        // Failures are only logged; the URL stays uncached and is requested again
                        // on the next preload.
                        ApmsLog.error("onErrorResponse:" + apiClient.describeError(e));
                    }
            });
        }
    }

    /**
     * Advances the index field itself and wraps to 0 past the end, then returns the new value.
     */
    public final int nextIndex() {
        index++;
        if (index >= imageUrls.size()) {
            index = 0;
        }
        return index;
    }

    /**
     * Builds the collapsed notification, choosing custom text or big picture by whether the
     * payload has an image URL. It then builds an expanded RemoteViews with the bitmap and three
     * buttons and posts it under id 235. startForeground is true only for the first image.
     * dialogExtra must be non-null, since it is copied into the button intents and stamped with
     * darkModeOn.
     */
    public final void showNotification(Bitmap bitmap, boolean startForeground, Bundle dialogExtra) {
        Context context = getApplicationContext();
        DialogParams dialogParams = new DialogParams(dialogExtra);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        if (TextUtils.isEmpty(dialogParams.imageUrl)) {
            mBuilder = NotificationHelper.getInstance().buildCustomTextNotification(context, dialogExtra, bitmap, hasThumbnail);
        }
        else {
            mBuilder = NotificationHelper.getInstance().buildBigPictureNotification(context, dialogExtra, bitmap, hasThumbnail);
        }

        PushSettings.getAppLabel(context);
        int smallIcon = NotificationHelper.getInstance().getSmallIconResId(context);
        SimpleDateFormat date2 = new SimpleDateFormat();
        date2.applyPattern("a h:mm");
        date2.format(new Date().getTime());
        Bitmap largeIconBitmap = NotificationHelper.getInstance().getLargeIconBitmap(context, bitmap, hasThumbnail);
        boolean isColorized = NotificationHelper.getInstance().isColorized(dialogParams);
        int backgroundColor = 0;
        int toggleBgColor = 0;
        int avg = 0;
        int hsbBrightnessColor = 0;
        // When colorized, the colors come from NotificationSizeInfo computed over the bitmap, and
        // the brightness color equals the tint. Otherwise only the background is set and the rest
        // stay 0.
        if (isColorized) {
            NotificationSizeInfo notificationSize = new NotificationSizeInfo(context, bitmap);
            backgroundColor = notificationSize.tintColor;
            toggleBgColor = notificationSize.textColor;
            avg = notificationSize.bgColor;
            hsbBrightnessColor = backgroundColor;
        }
        else {
            backgroundColor = NotificationHelper.getInstance().getNotificationBackgroundColor(context, isColorized);
        }

        // Default layout, night variant on API 28 in night mode, v31 layout when both device and
        // target SDK are 31 or later; the later check wins.
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded);
        if (Build.VERSION.SDK_INT == 28) {
            if (NotificationHelper.getInstance().isNightMode(getApplicationContext())) {
                expandedView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_night);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(getApplicationContext()) >= Build.VERSION_CODES.S) {
            expandedView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_v31);
        }

        // When the large icon shows expanded, it uses the slide bitmap only if thumbnails are
        // allowed there; otherwise it is built without a bitmap.
        if (PushSettings.isLargeIconWhenExpanded(context)) {
            if (PushSettings.isThumbnailWhenExpanded(context)) {
                largeIconBitmap = NotificationHelper.getInstance().getLargeIconBitmap(context, bitmap, hasThumbnail);
            }
            else {
                largeIconBitmap = NotificationHelper.getInstance().getLargeIconBitmap(context, null, false);
            }
        }
        NotificationHelper.getInstance().applyCommonViews(context, expandedView, dialogParams, smallIcon, largeIconBitmap, isColorized, backgroundColor, hsbBrightnessColor, toggleBgColor, avg, true);
        NotificationHelper.getInstance().setExpandedImagePadding(context, expandedView);
        NotificationHelper.getInstance().setBigPictureImage(context, expandedView, bitmap);

        // Each button starts this service again with its action and the current extras.
        Intent btnIntentPrev = new Intent(context, NotificationSlideService.class);
        btnIntentPrev.setAction("NotificationSlideService.ACTION_PREV");
        btnIntentPrev.putExtras(dialogExtra);
        PendingIntent mPendingIntentPrev;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Request codes 1, 2 and 3 identify the three PendingIntents; FLAG_UPDATE_CURRENT
            // refreshes their extras on every redraw.
            mPendingIntentPrev = PendingIntent.getService(context, 1, btnIntentPrev, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            // From Android R on, FLAG_IMMUTABLE is added.
            mPendingIntentPrev = PendingIntent.getService(context, 1, btnIntentPrev, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        expandedView.setOnClickPendingIntent(R.id.notification_relativelayout_back, mPendingIntentPrev);

        Intent btnIntentNext = new Intent(context, NotificationSlideService.class);
        btnIntentNext.setAction("NotificationSlideService.ACTION_NEXT");
        btnIntentNext.putExtras(dialogExtra);
        PendingIntent mPendingIntentNext;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mPendingIntentNext = PendingIntent.getService(context, 2, btnIntentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            mPendingIntentNext = PendingIntent.getService(context, 2, btnIntentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        expandedView.setOnClickPendingIntent(R.id.notification_imageview_next, mPendingIntentNext);

        Intent btnIntentStop = new Intent(context, NotificationSlideService.class);
        btnIntentStop.setAction("NotificationSlideService.ACTION_STOP");
        btnIntentStop.putExtras(dialogExtra);
        PendingIntent mPendingIntentStop;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mPendingIntentStop = PendingIntent.getService(context, 3, btnIntentStop, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            mPendingIntentStop = PendingIntent.getService(context, 3, btnIntentStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        expandedView.setOnClickPendingIntent(R.id.notification_relativelayout_close, mPendingIntentStop);

        mBuilder.setCustomBigContentView(expandedView);
        // Keeps each slide change on id 235 from sounding or vibrating again.
        mBuilder.setOnlyAlertOnce(true);

        if (startForeground) {
            startForeground(235, mBuilder.build());
        }
        // Saves the night-mode state used for this draw so ConfigChangeCallbacks can detect a
        // flip; extras then points to this bundle.
        dialogExtra.putBoolean("darkModeOn", NotificationHelper.getInstance().isNightMode(context));
        extras = dialogExtra;
        mNotificationManager.notify(235, mBuilder.build());
    }

    private ConfigChangeCallbacks configChangeCallbacks;
    /**
     * Created lazily and kept, so register and unregister get the same instance.
     */
    private ConfigChangeCallbacks getConfigChangeCallbacks() {
        if (configChangeCallbacks == null) {
            configChangeCallbacks = new ConfigChangeCallbacks(this);
        }
        return configChangeCallbacks;
    }
}
