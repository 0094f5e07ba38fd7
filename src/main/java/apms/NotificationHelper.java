/*
 * Builds Android notifications from push data, with three builders (custom RemoteViews text, big
 * picture and big text) that each start from createBaseBuilder. createBaseBuilder sets the
 * channel, sound, vibration, small icon, accent color, grouping and the click and delete
 * PendingIntents from the Bundle and stored settings. Settings come from PrefsUtil keys, manifest
 * meta-data and PushSettings, so one key such as ring_flag steers both channel creation and each
 * notification. On API 26+ ensureNotificationChannel runs before the builder exists, because it
 * may delete and recreate the channel under a new id that the builder must use. The other static
 * helpers pick icons and colors, measure text, match launcher packages and fill RemoteViews
 * layouts that vary by API level, night mode and target SDK.
 */
package apms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.system.StructUtsname;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.activity.PrefsUtil;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.ColorUtils;

import com.valtarel.sdk.push.PushReceiver;

import model.DialogParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import m.lottegfr.kway.R;

/**
 * Holds only static helpers and has no instance fields, so getInstance returns an object that
 * carries no state.
 */
public final class NotificationHelper {
    /**
     * Set lazily by getInstance; nothing else in this class reads or writes it.
     */
    public static NotificationHelper instance;

    /**
     * True only when the params' colorize value is exactly "Y" and the device runs API 24 or
     * later; null, empty or any other value gives false. createBaseBuilder repeats the same test
     * inline on the raw Bundle value.
     */
    public static boolean isColorized(DialogParams dialogParams) {
        String colorize = dialogParams.colorize;
        return !TextUtils.isEmpty(colorize) && Build.VERSION.SDK_INT >= 24 && "Y".equals(colorize);
    }

    /**
     * Sets side and bottom padding on the expanded-image container, with top padding 0. It does
     * nothing below API 24, when isMiuiLauncher matches, or when both the device and the app's
     * target SDK are 31 or higher.
     */
    public static void setExpandedImagePadding(Context context, RemoteViews views) {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        if (isMiuiLauncher(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 31 && PushSettings.getTargetSdkVersion(context) >= 31) {
            return;
        }
        if (isSamsungLauncher(context)) {
            // With isSamsungLauncher the sides get 23 dp instead of 16; dpToPx converts, so 23 dp
            // at density 3.0 becomes 69 px.
            views.setViewPadding(R.id.notification_relativelayout_expandedImageContainer,
                    dpToPx(context, 23), 0, dpToPx(context, 23), dpToPx(context, 16));
        } else {
            views.setViewPadding(R.id.notification_relativelayout_expandedImageContainer,
                    dpToPx(context, 16), 0, dpToPx(context, 16), dpToPx(context, 16));
        }
    }

    /**
     * Resolves the small icon id in this order: manifest meta-data APMS_SET_ICON, then the stored
     * APMS_SET_ICON string, then the declared icon of the package that owns this app's launch
     * component, and last the bundled warning drawable. A missing meta-data key fails in the
     * Integer cast or in unboxing, and that failure is swallowed, leaving 0 to fall through.
     */
    @SuppressLint("DiscouragedApi")
    public static int getSmallIconResId(Context context) {
        int iconResId = 0;
        try {
            iconResId = (Integer) context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .get("APMS_SET_ICON");
        } catch (Exception ignore) {
        }
        // Only a zero from meta-data reads the stored preference, which is parsed as a decimal id,
        // so "123" becomes 123.
        if (iconResId == 0) {
            String customIconId = PrefsUtil.getString(context, "APMS_SET_ICON");
            if (!TextUtils.isEmpty(customIconId)) {
                iconResId = Integer.parseInt(customIconId);
            }
        }
        if (iconResId > 0) {
            ApmsLog.info("small icon(userset) :" + iconResId);
        } else {

            @SuppressLint("QueryPermissionsNeeded") final String launcherPackageName =
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                            .getComponent().getPackageName();
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo =
                        pm.getApplicationInfo(launcherPackageName, PackageManager.GET_META_DATA);
                pm.getResourcesForApplication(appInfo);
                int icId = appInfo.icon;
                iconResId = icId;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                iconResId = 0;
            }

            // Both a zero icon and a NameNotFoundException end here, so the builder gets a
            // drawable id rather than 0.
            if (iconResId <= 0) {
                ApmsLog.error("You must set the small icon");
                iconResId = R.drawable.ic_sdk_warning;
            } else {
                ApmsLog.info("small icon(auto) :" + iconResId);
            }
        }

        // Below API 21 a vector drawable cannot be decoded to a bitmap. A null decode is therefore
        // treated as a vector icon and replaced by the positive large icon id from PushSettings,
        // or else by the warning drawable.
        if (Build.VERSION.SDK_INT < 21) {
            Bitmap vectorCheckBitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
            if (vectorCheckBitmap == null) {
                ApmsLog.error("device can not support vector drawable");
                final int largeIconId = PushSettings.getLargeIconResId(context);
                if (largeIconId > 0) {
                    iconResId = largeIconId;
                } else {
                    iconResId = R.drawable.ic_sdk_warning;
                }
            }
        }
        return iconResId;
    }

    /**
     * Returns the configured accent color, or 0 for none. A stored APMS_NOTI_BACK integer wins
     * over the manifest meta-data string of the same name, and either one becomes a "#RRGGBB"
     * string before Color.parseColor.
     */
    public static int getNotificationBackgroundColor(Context context, boolean colorize) {
        String colorString = "";
        try {
            String apmsNotiBack = PrefsUtil.getString(context, "APMS_NOTI_BACK");
            if (!TextUtils.isEmpty(apmsNotiBack)) {
                int color = Integer.parseInt(apmsNotiBack);

                // Masking with 0xFFFFFF drops alpha, so the parsed color is fully opaque. A stored
                // -16776961 (0xFF0000FF) formats to "#0000FF".
                colorString = String.format("#%06X", 0xFFFFFF & color);
            } else {
                colorString = (String) context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .get("APMS_NOTI_BACK");
                // A missing key gives null here, which becomes "". A missing meta-data bundle
                // throws a NullPointerException that is caught below, and colorString stays "".
                colorString = TextUtils.isEmpty(colorString) ? "" : colorString;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        // 0 means no color. createBaseBuilder skips setColor when it gets 0.
        int s_color = 0;
        if (!TextUtils.isEmpty(colorString)) {
            s_color = Color.parseColor(colorString);
        }
        if (colorize) {
            // colorized notifications skip the contrast check
            return s_color;
        }
        if (s_color == 0) {
            return s_color;
        }

        // Each ratio runs from 1 to 21. The two flags are named the other way round:
        // highContrastWithWhite holds the ratio against black, and highContrastWithBlack the ratio
        // against white.
        double blackRatio = ColorUtils.calculateContrast(s_color, 0xFF000000);
        double whiteRatio = ColorUtils.calculateContrast(s_color, 0xFFFFFFFF);
        boolean highContrastWithWhite = (blackRatio > 1.6f);
        boolean highContrastWithBlack = (whiteRatio > 1.6f);
        // From API 28 the color must beat 1.6 against both black and white; earlier only the ratio
        // against white counts. Mid gray 0xFF808080 (about 5.3 and 3.9) is kept. Pure black passes
        // only against white, so it survives below API 28 and is dropped from API 28 on. Pure
        // white scores 1 against white and is always dropped.
        if (Build.VERSION.SDK_INT >= 28) {
            highContrastWithWhite = highContrastWithBlack && highContrastWithWhite;
        } else {
            highContrastWithWhite = highContrastWithBlack;
        }
        // Returning 0 here makes createBaseBuilder leave the accent color unset.
        if (!highContrastWithWhite) {
            s_color = 0;
            ApmsLog.warn("Default color is set forced because color must have contrast with background color");
        }

        return s_color;
    }

    /**
     * Picks the large icon: a cached image/largeIcon.png in the cache dir first, then the large
     * icon resource from PushSettings. Outside thumbnail mode, a given big picture replaces it
     * when notification_show_thumbnail is "Y". In thumbnail mode the result is whatever
     * PushSettings.getThumbnailBitmap returns, even null, and any bitmap found earlier is dropped.
     */
    public static Bitmap getLargeIconBitmap(Context context, Bitmap bigPictureBitmap, boolean isThumbnailMode) {
        File file = new File(context.getCacheDir(), "image");
        File file2  = new File(context.getCacheDir(), "image/largeIcon.png");
        Bitmap bm = null;
        try {
            // decodeFile returns null for a file it cannot read, and other failures are swallowed,
            // so both cases fall through to the resource.
            if (file.exists()) {
                if (file.isDirectory() && file2.exists()) {
                    bm = BitmapFactory.decodeFile(file2.getPath());
                }
            }
        } catch (Exception e) {
        }

        if (bm == null) {
            final int largeIconId = PushSettings.getLargeIconResId(context);
            if (largeIconId > 0) {
                try {
                    bm = BitmapFactory.decodeResource(context.getResources(), largeIconId);
                } catch (Exception ignored) {
                }
            }
        }
        Bitmap resultBitmap = bm;

        if (!isThumbnailMode) {
            final String notiImageToSmallIcon = PrefsUtil.getString(context, "notification_show_thumbnail");
            if ("Y".equals(notiImageToSmallIcon)) {
                if (bigPictureBitmap != null) {
                    resultBitmap = bigPictureBitmap;
                }
            }
        } else {
            resultBitmap = PushSettings.getThumbnailBitmap(context);
        }

        return resultBitmap;
    }

    /**
     * Null or empty text comes back unchanged. Text that matches StringUtil.HTML_PATTERN is parsed
     * as HTML, in legacy mode above API 24; any other text is returned as is.
     */
    public static CharSequence fromHtmlOrText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        Pattern htmlPattern = null;
        if (text != null) {
            htmlPattern = StringUtil.HTML_PATTERN;
        }
        boolean isHTML = htmlPattern != null && htmlPattern.matcher(text).find();
        if (isHTML) {
            if (Build.VERSION.SDK_INT > 24) {
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            }
            return Html.fromHtml(text);
        } else {
            return text;
        }
    }

    /**
     * Makes sure a channel exists that matches the current badge, vibration and sound prefs, and
     * returns the id to post with. createBaseBuilder calls it behind an API 26 check, since
     * NotificationChannel does not exist on earlier versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String ensureNotificationChannel(Context context, String currentChannel) {
        String setChannelId = currentChannel;
        NotificationManager notiManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel;
        notificationChannel = notiManager.getNotificationChannel(setChannelId);
        boolean badgeEnabled = false;
        // The badge flag is looked up with PrefsUtil.getString, then PrefsUtil.getStoredString.
        // Empty from both leaves badges off.
        String ba = PrefsUtil.getString(context, "noti_o_badge");
        if (!TextUtils.isEmpty(ba)) {
            badgeEnabled = "Y".equals(ba);
        } else {
            ba = PrefsUtil.getStoredString(context, "noti_o_badge");
            if (!TextUtils.isEmpty(ba)) {
                badgeEnabled = "Y".equals(ba);
            }
        }
        // Here ring_flag and vibe_flag are on only for exactly "Y"; an empty pref counts as off.
        boolean ringFlag = "Y".equals(PrefsUtil.getString(context, "ring_flag"));
        boolean vibeFlag = "Y".equals(PrefsUtil.getString(context, "vibe_flag"));

        // A missing channel is created under the current id with no comparison.
        if (notificationChannel == null) {
            ApmsLog.debug("notification channel initialized");
            createNotificationChannel(context, setChannelId, badgeEnabled, ringFlag, vibeFlag);
        } else {
            ApmsLog.debug("notification channel is exist");
            // An existing channel gets its name and description refreshed from prefs, and the app
            // label is used when no name is stored.
            String notiChName = PrefsUtil.getString(context, "notification_channel_name");
            notiChName = TextUtils.isEmpty(notiChName) ? PushSettings.getAppLabel(context) : notiChName;
            notificationChannel.setName(notiChName);
            notificationChannel.setDescription(PrefsUtil.getString(context, "notification_channel_description"));
            String canModify = PrefsUtil.getString(context, "can_modify_notification_channel_by_user");
            boolean isCanModify = false;
            if (!TextUtils.isEmpty(canModify)) {
                isCanModify = canModify.equals("Y");
            }

            // With the user-modify pref set to "Y", the existing channel is registered again.
            // Registering an existing id updates only its name and description, so the user's
            // sound, vibration and badge choices stay.
            if (isCanModify) {
                notiManager.createNotificationChannel(notificationChannel);
            } else {
                // Otherwise badge, vibration and sound must all match. The non-short-circuit &
                // evaluates all three.
                boolean checkFlag = true;
                checkFlag = checkFlag & (badgeEnabled == notificationChannel.canShowBadge());
                checkFlag = checkFlag & (vibeFlag == notificationChannel.shouldVibrate());
                Uri soundUri = notificationChannel.getSound();
                boolean sameRing = false;
                // Sound matches in two cases: the channel has no sound and ringing is off, or it
                // has a sound, ringing is on and its URI string equals getNotificationSoundUri. A
                // channel with a sound while ringing is off counts as a mismatch.
                if (soundUri == null) {
                    sameRing = !ringFlag;
                } else {
                    if (ringFlag) {
                        Uri ccUri = getNotificationSoundUri(context);
                        sameRing = soundUri.toString().equals(ccUri.toString());
                    }
                }
                checkFlag = checkFlag & sameRing;
                if (!checkFlag) {
                    ApmsLog.debug("notification channel setting is not matched");
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The old id is deleted and not reused, because creating a channel again under
                    // a deleted id restores its old settings.
                    mNotificationManager.deleteNotificationChannel(setChannelId);

                    int currentChInt = 0;
                    try {
                        currentChInt = Integer.parseInt(setChannelId);
                    } catch (Exception e) {
                        ApmsLog.debug("currentChannel parsing " + e.getMessage());
                    }
                    // Android fixes a channel's sound, vibration and badge settings once the
                    // channel exists, so a mismatch is handled by deleting the channel and
                    // creating a new one under a new id. The id is bumped numerically: "3" becomes
                    // "4", and a non-numeric id parses as 0 and becomes "1". The new id goes to
                    // PrefsUtil.putString under noti_channel_id, the key createBaseBuilder reads the
                    // current id from.
                    setChannelId = String.valueOf(currentChInt + 1);

                    createNotificationChannel(context, setChannelId, badgeEnabled, ringFlag, vibeFlag);
                    // The id is stored after the channel is created. The next createBaseBuilder
                    // call then starts from the new id and finds a matching channel.
                    PrefsUtil.putString(context, "noti_channel_id", setChannelId);
                }
            }
        }
        // Unchanged from currentChannel unless a mismatch forced a new channel.
        return setChannelId;
    }

    /**
     * Builds a notification from custom RemoteViews: a collapsed view used for normal and heads-up
     * display, plus an expanded view when the message is too wide and big-text mode is on.
     * Colorized notifications take their colors from a NotificationSizeInfo built from the big
     * picture or from a solid swatch; others use getNotificationBackgroundColor. The builder also
     * gets the standard title and text from the same params.
     */
    public static NotificationCompat.Builder buildCustomTextNotification(Context context, Bundle data,
                                                                   Bitmap bigPictureImage,
                                                                   boolean isThumbnailMode) {
        ApmsLog.info("style : CustomText");

        DialogParams dialogParams = new DialogParams(data);

        NotificationCompat.Builder builder = createBaseBuilder(context, data, true);

        boolean isColorized = isColorized(dialogParams);
        int colorizeBackgroundColor = getNotificationBackgroundColor(context, isColorized);
        final int smallIconResId = getSmallIconResId(context);
        Bitmap largeIcon = null;
        // For thumbnail mode both branches reach PushSettings.getThumbnailBitmap. Otherwise
        // getLargeIconBitmap may use the big picture instead.
        if (isThumbnailMode) {
            largeIcon = PushSettings.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIconBitmap(context, bigPictureImage, isThumbnailMode);
        }

        // -1 means a color was not derived. These keep -1 unless a colorized NotificationSizeInfo
        // supplies them.
        int parentTintColor = -1;
        int titleDescTintColor = -1;
        int backColor = -1;
        NotificationSizeInfo sizeInfo = null;
        if (isColorized) {
            // With no picture, a 10x10 bitmap filled with the accent color becomes the source
            // image for NotificationSizeInfo. An accent color of 0 leaves sizeInfo null and the
            // derived colors at -1.
            if (bigPictureImage == null) {
                if (colorizeBackgroundColor != 0) {
                    Bitmap tintBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); // tint by background
                    Canvas canvas = new Canvas();     // Create a Canvas object for all drawing operations
                    canvas.setBitmap(tintBitmap);
                    canvas.drawColor(colorizeBackgroundColor);
                    canvas.drawBitmap(tintBitmap, 0, 0, null);
                    sizeInfo = new NotificationSizeInfo(context, tintBitmap);
                }
            } else {
                sizeInfo = new NotificationSizeInfo(context, bigPictureImage);
            }
            if (sizeInfo != null) {
                // The derived tint overwrites colorizeBackgroundColor, which applyCommonViews
                // receives as its parentTintColor argument. The local parentTintColor arrives
                // there as titleTintColor.
                colorizeBackgroundColor = sizeInfo.tintColor;
                parentTintColor = sizeInfo.tintColor;
                titleDescTintColor = sizeInfo.textColor;
                backColor = sizeInfo.bgColor;
            }
        }
        // Picks the default collapsed layout, the night variant on API 28 in night mode, or the
        // v31 variant when device and target SDK are both 31 or higher. The expanded layout below
        // is chosen the same way.
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
        if (Build.VERSION.SDK_INT == 28) {
            if (isNightMode(context)) {
                collapsedView =
                        new RemoteViews(context.getPackageName(), R.layout.notification_collapsed_night);
            }
        }
        if (Build.VERSION.SDK_INT >= 31) {
            if (PushSettings.getTargetSdkVersion(context) >= 31) {
                collapsedView =
                        new RemoteViews(context.getPackageName(), R.layout.notification_collapsed_v31);
            }
        }

        // false marks the collapsed view. In big-text mode its description may become
        // PushSettings.getNotiContent instead of the message.
        applyCommonViews(context, collapsedView, dialogParams, smallIconResId, largeIcon, isColorized,
                colorizeBackgroundColor, parentTintColor, titleDescTintColor, backColor, false);

        String contentText = dialogParams.message;

        boolean isExpandedMode = false;
        // Measures the rendered width of the message to decide whether an expanded view is needed.
        // content2 keeps any HTML styling for measuring, and raw is its plain-text form, parsed
        // once more.
        CharSequence content2 = fromHtmlOrText(contentText);
        if (!TextUtils.isEmpty(content2)) {
            String raw = content2.toString();
            if (!TextUtils.isEmpty(raw)) {
                CharSequence descTemp;
                if (Build.VERSION.SDK_INT >= 24) {
                    descTemp = Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    descTemp = Html.fromHtml(raw);
                }
                raw = descTemp.toString();
            }
            if (!TextUtils.isEmpty(raw)) {
                int textWidth = 0;
                // This TextView is never attached to a view. It only provides a paint with the
                // notification text appearance for measuring.
                TextView textView = new TextView(context);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textView.setTextAppearance(R.style.TextAppearance_Compat_Notification);
                    } else {
                        textView.setTextAppearance(context, R.style.TextAppearance_Compat_Notification);
                    }
                } catch (Resources.NotFoundException e) {
                    ApmsLog.warn("res not found. R.style.TextAppearance_Compat_Notification");
                }
                textView.setText(content2);
                Rect bounds = new Rect();
                TextPaint textPaint = textView.getPaint();
                try {
                    // From API 29 the styled CharSequence is measured; earlier versions measure
                    // the plain string.
                    if (Build.VERSION.SDK_INT >= 29) {
                        textPaint.getTextBounds(content2, 0, content2.length(), bounds);
                    } else {
                        textPaint.getTextBounds(raw, 0, raw.length(), bounds);
                    }
                    textWidth = bounds.width();
                    ApmsLog.debug("textWidth " + textWidth);
                    // The width is measured in pixels as one line. The limit is 935, or 820 when a
                    // large icon takes space, so a 900 px message expands only when a large icon
                    // is shown.
                    int maxWidth = 935;
                    if (largeIcon != null) {
                        maxWidth = 820;
                    }
                    isExpandedMode = textWidth > maxWidth;
                } catch (Exception e) {
                    // If measuring fails, the expanded layout is used.
                    isExpandedMode = true;
                }
            } else {
                isExpandedMode = false;
            }
        } else {
            isExpandedMode = false;
        }
        boolean imAvailable = false;
        if (isExpandedMode) {
            // An expanded view is built only when the text is too wide and big-text mode is on.
            if (PushSettings.isBigTextMode(context)) {
                imAvailable = true;
            } else {
                imAvailable = false;
            }
        } else {
            collapsedView.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
            imAvailable = false;
        }

        // The expanded view shows the full message, because applyCommonViews skips the
        // getNotiContent swap when isExpandedMode is true. The collapsed view keeps what
        // applyCommonViews set.
        if (imAvailable) {
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded);

            if (Build.VERSION.SDK_INT == 28) {
                if (isNightMode(context)) {
                    expandedView =
                            new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded_night);
                }
            }
            if (Build.VERSION.SDK_INT >= 31) {
                if (PushSettings.getTargetSdkVersion(context) >= 31) {
                    expandedView =
                            new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded_v31);
                }
            }
            applyCommonViews(context, expandedView, dialogParams, smallIconResId, largeIcon, isColorized,
                    colorizeBackgroundColor, parentTintColor, titleDescTintColor, backColor, true);

            builder.setCustomBigContentView(expandedView);
            collapsedView.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
            expandedView.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
        } else {
            // With no expanded view, the collapsed description is reset to the full message,
            // replacing any getNotiContent text applyCommonViews put there.
            collapsedView.setTextViewText(R.id.notification_textview_description, fromHtmlOrText(contentText));
            collapsedView.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
        }
        // One collapsed view serves both the normal and the heads-up display.
        builder.setCustomContentView(collapsedView);
        builder.setCustomHeadsUpContentView(collapsedView);

        builder.setContentTitle(fromHtmlOrText(dialogParams.title));
        builder.setContentText(fromHtmlOrText(contentText));
        return builder;
    }

    /**
     * True only when three things hold: some activity from the home-intent query belongs to one of
     * two listed launcher packages, the device model starts with "SM-", and the API level is 26 or
     * higher. The query can return several home activities, and a match with any of them counts,
     * not only the one currently chosen.
     */
    public static boolean isSamsungLauncher(Context ctx) {
        boolean isLauncher = false;
        String deviceModel = android.os.Build.MODEL;

        ArrayList<String> q_samsunglaunchers = new ArrayList<String>();
        q_samsunglaunchers.add("com.sec.android.app.launcher");
        q_samsunglaunchers.add("com.sec.android.app.twlauncher");

        Intent actionMain = new Intent(Intent.ACTION_MAIN);
        actionMain.addCategory(Intent.CATEGORY_HOME);

        @SuppressLint("QueryPermissionsNeeded") final List<ResolveInfo> queryIntentActivities =
                ctx.getPackageManager().queryIntentActivities(actionMain,
                        PackageManager.MATCH_DEFAULT_ONLY);

        if (queryIntentActivities != null && queryIntentActivities.size() != 0) {
            for (ResolveInfo info : queryIntentActivities) {
                if (info == null) {
                    continue;
                }
                if (info.activityInfo == null) {
                    continue;
                }

                String currentLauncherName = info.activityInfo.packageName;
                if (!TextUtils.isEmpty(currentLauncherName)) {
                    if (q_samsunglaunchers.contains(currentLauncherName)) {
                        isLauncher = true;
                        break;
                    }
                }
            }
        }
        if (!isLauncher) {
            return false;
        }
        // A model shorter than three characters cannot carry the prefix and would make substring
        // throw.
        if (deviceModel.length() < 3) {
            return false;
        }

        // substring(0, 3).contains("SM-") works as a prefix test: "SM-G973N" passes and "XSM-1"
        // fails.
        return deviceModel.substring(0, 3).contains("SM-") && Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Runs the same home-activity query as isSamsungLauncher against seven listed launcher
     * packages, with no model or API-level condition.
     */
    public static boolean isMiuiLauncher(Context ctx) {
        boolean isLauncher = false;
        final ArrayList<String> miuiLaunchers = new ArrayList<String>();

        miuiLaunchers.add("com.miui.miuilite");
        miuiLaunchers.add("com.miui.home");
        miuiLaunchers.add("com.miui.miuihome");
        miuiLaunchers.add("com.miui.miuihome2");
        miuiLaunchers.add("com.miui.mihome");
        miuiLaunchers.add("com.miui.mihome2");
        miuiLaunchers.add("com.i.miui.launcher");
        Intent actionMain = new Intent(Intent.ACTION_MAIN);
        actionMain.addCategory(Intent.CATEGORY_HOME);

        final List<ResolveInfo> queryIntentActivities =
                ctx.getPackageManager().queryIntentActivities(actionMain,
                        PackageManager.MATCH_DEFAULT_ONLY);

        if (queryIntentActivities != null && queryIntentActivities.size() != 0) {
            for (ResolveInfo info : queryIntentActivities) {
                if (info == null) {
                    continue;
                }
                if (info.activityInfo == null) {
                    continue;
                }

                String currentLauncherName = info.activityInfo.packageName;
                if (!TextUtils.isEmpty(currentLauncherName)) {
                    if (miuiLaunchers.contains(currentLauncherName)) {
                        isLauncher = true;
                        break;
                    }
                }
            }
        }
        return isLauncher;
    }

    public static boolean isNightMode(Context context) {
        // Masks uiMode down to its night bits, so only an explicit night setting returns true;
        // undefined and not-night both give false.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    public static Uri getNotificationSoundUri(Context context) {
        final int notiSound = PushSettings.getNotiSoundType(context);
        ApmsLog.debug("notiSound : " + notiSound);
        Uri soundUri;

        if (notiSound > 0) {
            soundUri = Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + notiSound);
        } else {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return soundUri;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.75 is 17.5 +
     * 0.5, which gives 18.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5F);
    }

    /**
     * Fills a RemoteViews layout used for both collapsed and expanded views: padding, tint colors,
     * title, description, time, app name, icons and the expand arrow. The parentTintColor argument
     * tints the app name and icons and the other colors apply only to colorized notifications.
     * isExpandedMode decides whether the description may become PushSettings.getNotiContent and
     * which arrow image is shown.
     */
    public static void applyCommonViews(Context context, RemoteViews rv, DialogParams dialogParams,
            int smallIconResId, Bitmap largeIcon, boolean isColorized,
            int parentTintColor, int titleTintColor,
            int titleDescTintColor, int backColor, boolean isExpandedMode) {
        // Padding follows the same conditions as setExpandedImagePadding: API 24 or higher, no
        // isMiuiLauncher match, skipped when device and target SDK are both 31+, and a wider end
        // padding with isSamsungLauncher.
        if (Build.VERSION.SDK_INT >= 24) {
            if (!isMiuiLauncher(context)) {
                if (Build.VERSION.SDK_INT < 31 || PushSettings.getTargetSdkVersion(context) < 31) {
                    if (isSamsungLauncher(context)) {
                        rv.setViewPadding(R.id.notification_linearlayout_container, dpToPx(context, 18),
                                dpToPx(context, 16), dpToPx(context, 23), dpToPx(context, 16));
                    } else {
                        rv.setViewPadding(R.id.notification_linearlayout_container, dpToPx(context, 10),
                                dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 16));
                    }
                }
            }
        }

        // A tint of 0 skips this whole block, colorized or not.
        if (parentTintColor != 0) {
            rv.setTextColor(R.id.notification_textview_appName, parentTintColor);
            if (Build.VERSION.SDK_INT >= 24) {
                rv.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", parentTintColor);
                rv.setInt(R.id.notification_imageview_expand, "setColorFilter", parentTintColor);
            } else {
                rv.setInt(R.id.notification_imageview_smallIconPlaceholder, "setColorFilter", parentTintColor);
                rv.setInt(R.id.notification_imageview_largeIconPlaceholder, "setColorFilter", parentTintColor);
            }

            // Colorized notifications also paint the container and expanded-image backgrounds with
            // backColor and recolor the title, description, time and dot text.
            if (isColorized) {
                rv.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", backColor);
                rv.setInt(R.id.notification_relativelayout_expandedImageContainer, "setBackgroundColor", backColor);
                rv.setTextColor(R.id.notification_textview_title, titleTintColor);
                rv.setTextColor(R.id.notification_textview_description, titleDescTintColor);
                rv.setTextColor(R.id.notification_textview_time, titleDescTintColor);
                if (Build.VERSION.SDK_INT >= 24) {
                    rv.setTextColor(R.id.notification_textview_dot, titleDescTintColor);
                }
            }
        }
        // Below API 24 the small icon images are filtered white when parentTintColor has more than
        // 1.6 contrast against white, and black otherwise.
        if (Build.VERSION.SDK_INT < 24) {
            int t = ColorUtils.calculateContrast(parentTintColor, 0xFFFFFFFF) > 1.6f
                            ?
                            0xFFFFFFFF
                            :
                            0xFF000000;

            rv.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", t);
            rv.setInt(R.id.notification_imageview_largeIconSmall, "setColorFilter", t);
        }

        String desc = dialogParams.message;
        // Only non-expanded views take the getNotiContent text, and only in big-text mode when
        // that text is not empty.
        if (!isExpandedMode) {
            if (PushSettings.isBigTextMode(context)) {
                String mLongContent = PushSettings.getNotiContent(context);
                if (!TextUtils.isEmpty(mLongContent)) {
                    desc = mLongContent;
                }
            }
        }
        rv.setTextViewText(R.id.notification_textview_title, fromHtmlOrText(dialogParams.title));
        rv.setTextViewText(R.id.notification_textview_description, fromHtmlOrText(desc));
        // Uses the default locale with the AM/PM marker first, so an English locale shows "PM
        // 3:07" for the moment the view is filled.
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("a h:mm");
        String notiTime = format.format(new Date(new Date().getTime()));
        rv.setTextViewText(R.id.notification_textview_time, notiTime);
        rv.setTextViewText(R.id.notification_textview_appName, PushSettings.getAppLabel(context));
        rv.setImageViewResource(R.id.notification_imageview_smallIcon, smallIconResId);

        // With a large icon, API 24+ shows its container and older layouts hide the placeholder.
        // With none, older layouts move the small icon into the largeIconSmall slot and API 24+
        // hides the large-icon container.
        if (largeIcon != null) {
            rv.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIcon);
            if (Build.VERSION.SDK_INT < 24) {
                rv.setViewVisibility(R.id.notification_imageview_largeIconPlaceholder, View.GONE);
            } else {
                rv.setViewVisibility(R.id.notification_relativelayout_largeIcon, View.VISIBLE);
                rv.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT < 24) {
                rv.setViewVisibility(R.id.notification_imageview_smallIcon, View.GONE);
                rv.setViewVisibility(R.id.notification_imageview_smallIconPlaceholder, View.GONE);
                rv.setViewVisibility(R.id.notification_imageview_largeIconSmall, View.VISIBLE);
                rv.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
                rv.setViewVisibility(R.id.notification_imageview_largeIconPlaceholder, View.VISIBLE);
                rv.setImageViewResource(R.id.notification_imageview_largeIconSmall, smallIconResId);
            } else {
                rv.setViewVisibility(R.id.notification_relativelayout_largeIcon, View.GONE);
                rv.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
            }
        }

        // Expanded views on API 24+ hide the large icon unless
        // PushSettings.isLargeIconWhenExpanded is set. The arrow image is one of two fixed
        // drawables, chosen by whether the view is expanded.
        if (isExpandedMode) {
            if (!PushSettings.isLargeIconWhenExpanded(context)) {
                if (Build.VERSION.SDK_INT >= 24) {
                    rv.setViewVisibility(R.id.notification_relativelayout_largeIcon, View.GONE);
                    rv.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
                }
            }
            if (Build.VERSION.SDK_INT >= 24) {
                rv.setImageViewResource(R.id.notification_imageview_expand, 2131230872);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                rv.setImageViewResource(R.id.notification_imageview_expand, 2131230867);
            }
        }
    }

    /**
     * Each ScaleType has its own ImageView in the layout, so the scale is picked by choosing which
     * view receives the bitmap. The stored pref is an ordinal into ScaleType.values(); a
     * non-numeric value, or an ordinal with no constant, leaves CENTER_CROP.
     */
    public static void setBigPictureImage(Context context, RemoteViews rv, Bitmap bigPictureImage) {
        int bigPictureImageId;
        ScaleType scaleType = ScaleType.CENTER_CROP;
        String scaleTypeString = "";
        try {
            scaleTypeString = PrefsUtil.getString(context, "notification_expanded_image_scale_type");
            if (!TextUtils.isEmpty(scaleTypeString)) {
                int scaleTypeInt = Integer.parseInt(scaleTypeString);
                ScaleType[] types = ScaleType.values();
                for (final ScaleType scaleType1 : types) {
                    if (scaleType1.ordinal() == scaleTypeInt) {
                        scaleType = scaleType1;
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
        }

        // Only the matching view is made visible and given the bitmap. The other variants keep the
        // visibility their layout gives them.
        switch (scaleType) {
            case CENTER:
                bigPictureImageId = R.id.notification_imageview_bigPicture_center;
                break;
            case CENTER_CROP:
                bigPictureImageId = R.id.notification_imageview_bigPicture_centerCrop;
                break;
            case CENTER_INSIDE:
                bigPictureImageId = R.id.notification_imageview_bigPicture_centerInside;
                break;
            case FIT_CENTER:
                bigPictureImageId = R.id.notification_imageview_bigPicture_fitCenter;
                break;
            case FIT_END:
                bigPictureImageId = R.id.notification_imageview_bigPicture_fitEnd;
                break;
            case FIT_START:
                bigPictureImageId = R.id.notification_imageview_bigPicture_fitStart;
                break;
            case FIT_XY:
                bigPictureImageId = R.id.notification_imageview_bigPicture_fitXy;
                break;
            case MATRIX:
                bigPictureImageId = R.id.notification_imageview_bigPicture_matrix;
                break;
            default:
                return;
        }

        rv.setViewVisibility(bigPictureImageId, View.VISIBLE);
        rv.setImageViewBitmap(bigPictureImageId, bigPictureImage);
    }

    /**
     * Registers a channel under setChannelId with the stored name (the app label when empty), the
     * stored description, lights, public lockscreen visibility, and the given badge, vibration and
     * ring choices. Importance comes from notification_importance and falls back to
     * IMPORTANCE_HIGH when that is empty or not a number.
     */
    public static void createNotificationChannel(Context context, String setChannelId, boolean badgeEnabled,
             boolean ringFlag, boolean vibeFlag) {
        String notiChName = PrefsUtil.getString(context, "notification_channel_name");
        notiChName = TextUtils.isEmpty(notiChName) ? PushSettings.getAppLabel(context) : notiChName;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String importanceSetting = PrefsUtil.getString(context, "notification_importance");
        try {
            if (!TextUtils.isEmpty(importanceSetting)) {
                // The number is used as is, so "3" gives IMPORTANCE_DEFAULT.
                importance = Integer.parseInt(importanceSetting);
            }
        } catch (Exception e) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        NotificationChannel notificationChannel = new NotificationChannel(setChannelId, notiChName, importance);

        notificationChannel.setDescription(PrefsUtil.getString(context, "notification_channel_description"));
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(1);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setShowBadge(badgeEnabled);
        notificationChannel.enableVibration(vibeFlag);
        if (vibeFlag) {
            // Pattern values alternate between off and on in milliseconds: wait 1 s, then vibrate
            // 1 s.
            notificationChannel.setVibrationPattern(new long[]{1000, 1000});
        }

        // A positive sound type builds the same android.resource URI as getNotificationSoundUri.
        // Otherwise the thrown exception leads into the catch, which sets the default notification
        // sound and logs the message.
        if (ringFlag) {
            Uri channelSoundUri = null;
            try {
                final int notiSound = PushSettings.getNotiSoundType(context);
                if (notiSound > 0) {
                    channelSoundUri = Uri.parse("android.resource://"
                            + context.getPackageName() + "/" + notiSound);
                    ApmsLog.debug("notiSound " + notiSound + " uri " + channelSoundUri.toString());
                } else {
                    throw new Exception("default ringtone is set");
                }
            } catch (Exception e) {
                channelSoundUri =
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ApmsLog.info(e.getMessage());
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            notificationChannel.setSound(channelSoundUri, audioAttributes);
        } else {
            // A null sound makes the channel silent; a new channel would otherwise play the
            // default sound.
            notificationChannel.setSound(null, null);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        ApmsLog.debug("notification channel created : " + setChannelId);
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Builds a standard BigPictureStyle notification. Collapsed, it shows the title, the
     * getNotiContent text when not blank (else the message) and the large icon. Expanded, it shows
     * the picture with the message as the summary.
     */
    public static NotificationCompat.Builder buildBigPictureNotification(Context context, Bundle data, Bitmap bigPictureImage,
                                                                   boolean isThumbnailMode) {
        String title = "";
        String content = "";

        if (data != null) {
            title = data.getString("notiTitle");
            content = data.getString("notiMsg");
        }

        NotificationCompat.Builder builder =
                createBaseBuilder(context, data, false);

        Bitmap largeIcon = getLargeIconBitmap(context, bigPictureImage, isThumbnailMode);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setContentTitle(toStyledText(title));
        // getNotiContent is read twice, once to test for blank and once to use.
        String collapsedText = StringUtil.isBlank(PushSettings.getNotiContent(context)) ? content : PushSettings.getNotiContent(context);
        builder.setContentText(toStyledText(collapsedText));

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
        bigPictureStyle.bigPicture(bigPictureImage);
        bigPictureStyle.setBigContentTitle(toStyledText(title));
        bigPictureStyle.setSummaryText(toStyledText(content));
        Bitmap bigLargeIconWhenExpanded = null;
        // When isLargeIconWhenExpanded is off, bigLargeIcon(null) below hides the large icon in
        // the expanded view. When it is on, the expanded icon comes from getLargeIconBitmap,
        // either with the picture and thumbnail mode or with neither. If that gives null, the
        // method returns before bigLargeIcon, so the normal large icon stays.
        boolean largeIconWhenExpanded = PushSettings.isLargeIconWhenExpanded(context);
        if (largeIconWhenExpanded) {
            boolean useThumbnailWhenExpand = PushSettings.isThumbnailWhenExpanded(context);
            if (useThumbnailWhenExpand) {
                bigLargeIconWhenExpanded = getLargeIconBitmap(context, bigPictureImage, isThumbnailMode);
            } else {
                bigLargeIconWhenExpanded = getLargeIconBitmap(context, null, false);
            }
            if (bigLargeIconWhenExpanded == null) {
                builder.setStyle(bigPictureStyle);
                return builder;
            }
        }
        bigPictureStyle.bigLargeIcon(bigLargeIconWhenExpanded);
        builder.setStyle(bigPictureStyle);
        return builder;
    }

    /**
     * Builds a plain or BigTextStyle notification. Ticker mode skips the large icon and the
     * big-text style. It also passes isTickerMode to createBaseBuilder, which then drops sound and
     * lights.
     */
    public static NotificationCompat.Builder buildBigTextNotification(Context context, Bundle data, boolean isTickerMode,
            boolean isThumbnailMode) {
        String title = "";
        String content = "";

        if (data != null) {
            title = data.getString("notiTitle");
            content = data.getString("notiMsg");
        }

        NotificationCompat.Builder builder = createBaseBuilder(context, data, isTickerMode);

        if (!isTickerMode) {
            Bitmap largeIcon = null;
            // Thumbnail mode uses the thumbnail directly. Otherwise getLargeIconBitmap runs
            // without a picture, so the big picture is never used here.
            if (isThumbnailMode) {
                largeIcon = PushSettings.getThumbnailBitmap(context);
            } else {
                largeIcon = getLargeIconBitmap(context, null, false);
            }

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        // The big-text style applies only in big-text mode outside ticker mode. Collapsed, it
        // shows getNotiContent when that is not blank; expanded, it shows the full message.
        if (PushSettings.isBigTextMode(context)) {
            if (!isTickerMode) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);

                bigTextStyle.setBigContentTitle(toStyledText(title));
                bigTextStyle.bigText(toStyledText(content));
                builder.setContentTitle(toStyledText(title));
                String collapsedText = StringUtil.isBlank(PushSettings.getNotiContent(context)) ? content : PushSettings.getNotiContent(context);
                builder.setContentText(toStyledText(collapsedText));

                builder.setStyle(bigTextStyle);
            } else {
                builder.setContentTitle(toStyledText(title));
                builder.setContentText(toStyledText(content));
            }
        } else {
            builder.setContentTitle(toStyledText(title));
            builder.setContentText(toStyledText(content));
        }
        return builder;
    }

    /**
     * Uses the same HTML test as fromHtmlOrText but skips the empty check: null returns null, and
     * text without markup comes back unchanged.
     */
    public static CharSequence toStyledText(String text) {
        Pattern htmlPattern = null;
        if (text != null) {
            htmlPattern = StringUtil.HTML_PATTERN;
        }
        boolean isHTML = htmlPattern != null && htmlPattern.matcher(text).find();
        if (isHTML) {
            if (Build.VERSION.SDK_INT > 24) {
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            }
            return Html.fromHtml(text);
        } else {
            return text;
        }
    }

    /**
     * Creates the builder every style starts from. It reads notificationId, style and colorize
     * from the Bundle and the channel id from prefs, and resolves the channel on API 26+. It then
     * applies sound, small icon, accent color, priority, lights, vibration, grouping and the click
     * and delete intents. isTickerMode turns off sound and lights, replaces vibration and lowers
     * priority below API 24.
     */
    public static NotificationCompat.Builder createBaseBuilder(Context context, Bundle data, boolean isTickerMode) {
        Bundle bundle = data;
        String dialogId = "";
        String title = "";
        String message = "";
        String msgImage = "";
        String sound = "";
        String timestamp = "";
        String popupFlag = "";
        String description = "";
        String category = "";
        String style = "";
        String category2 = "";
        String deeplinkParams = "";
        int notificationId = 0;
        String thumbnail = "";
        String colorize = "";
        // Of these, only notificationId, style and colorize are read further down; a missing
        // notificationId reads as 0.
        if (bundle != null) {
            dialogId = bundle.getString("i");
            title = bundle.getString("notiTitle");
            message = bundle.getString("notiMsg");
            msgImage = bundle.getString("notiImg");
            message = bundle.getString("message");
            sound = bundle.getString("sound");
            timestamp = bundle.getString("t");
            popupFlag = bundle.getString("popupFlag");
            description = bundle.getString("d");
            category = bundle.getString("category");
            style = bundle.getString("style");
            category2 = bundle.getString("c");
            deeplinkParams = bundle.getString("ft");
            notificationId = bundle.getInt("notificationId");
            thumbnail = bundle.getString("thumbnail");
            colorize = bundle.getString("colorize");
        }

        // A blank stored id makes the channel id start at "0".
        String setChannelId = PrefsUtil.getString(context, "noti_channel_id");
        setChannelId = StringUtil.isBlank(setChannelId) ? "0" : setChannelId;
        NotificationCompat.Builder builder;
        // On API 26+ the returned id differs from the stored one when ensureNotificationChannel
        // replaced the channel. Older versions have no channels and pass a null id.
        if (Build.VERSION.SDK_INT >= 26) {
            setChannelId = ensureNotificationChannel(context, setChannelId);
            builder = new NotificationCompat.Builder(context, setChannelId);
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        } else {
            builder = new NotificationCompat.Builder(context, (String) null);
        }

        builder.setAutoCancel(true);
        // Sound is set only outside ticker mode and only with the ringer in normal mode. Here
        // ring_flag "Y" or blank turns it on, so an unset pref means ring.
        if (!isTickerMode) {
            final int ringerMode =
                    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {

                final String ringFlag = PrefsUtil.getString(context, "ring_flag");
                if ("Y".equals(ringFlag) || StringUtil.isBlank(ringFlag)) {
                    Uri soundUri = getNotificationSoundUri(context);
                    builder.setSound(soundUri);
                } else {
                    ApmsLog.debug("ring flag N");
                }
            }
        }
        builder.setSmallIcon(getSmallIconResId(context));
        if (Build.VERSION.SDK_INT >= 21) {
            // Tests colorize the same way as isColorized. A color of 0 from
            // getNotificationBackgroundColor leaves the accent unset.
            boolean isColorized = !TextUtils.isEmpty(colorize) && Build.VERSION.SDK_INT >= 24 && "Y".equals(colorize);

            int bgColor = getNotificationBackgroundColor(context, isColorized);
            if (bgColor != 0) {
                builder.setColor(bgColor);
            }
        }

        // Ticker notifications below API 24 get default priority and all others get PRIORITY_MAX.
        // On API 26+ the channel importance decides instead.
        if (isTickerMode && Build.VERSION.SDK_INT < 24) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        } else {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        if (!isTickerMode) {
            // setLights also sets FLAG_SHOW_LIGHTS (bit 0), leaving every other flag unchanged.
            builder.setLights(1, 1000, 2000);
        }

        // Ticker notifications get an empty vibration pattern. Others use the default vibration
        // when vibe_flag is "Y" or blank.
        if (isTickerMode) {
            builder.setVibrate(new long[0]);
        } else {
            final String vibeFlag = PrefsUtil.getString(context, "vibe_flag");
            if ("Y".equals(vibeFlag) || StringUtil.isBlank(vibeFlag)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }

        // Grouping starts out available from API 20; the checks below can only turn it off.
        boolean availableGroup = Build.VERSION.SDK_INT >= 20;

        boolean forceDeactive = false;
        if (isSamsungLauncher(context)) {
            if (Build.VERSION.SDK_INT == 28) {
                // Os.uname().release such as "4.14.113" splits on dots to "14", which is above 4
                // and sets forceDeactive. "4.4.177" gives 4 and leaves it false, and a release
                // with no second part throws and also leaves it false.
                String version = "";
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        StructUtsname vrs = Os.uname();
                        version = vrs.release;
                    } catch (Exception ignore) {
                    }
                }
                if (!TextUtils.isEmpty(version)) {
                    ApmsLog.debug("kernel " + version);
                    try {
                        final int kernelVersion = Integer.parseInt(
                                version.split(Pattern.quote("."))[1]);
                        if (kernelVersion > 4) {
                            forceDeactive = true;
                        } else {
                            forceDeactive = false;
                        }
                    } catch (Exception e) {
                        forceDeactive = false;
                    }
                }
            }
        }

        if (forceDeactive) { // Samsung launcher on Android 9 with a kernel minor version above 4
            if (isTickerMode) {
                availableGroup = false;
            }
            if ("Y".equals(style)) {
                availableGroup = false;
            }
            if ("F".equals(style)) {
                availableGroup = false;
            }
        }

        boolean applyGroup;
        // The group flag is looked up with PrefsUtil.getString, then PrefsUtil.getStoredString.
        // Empty from both means grouping stays on.
        String group = PrefsUtil.getString(context, "noti_group_flag");
        if (!TextUtils.isEmpty(group)) {
            applyGroup = "Y".equals(group);
        } else {
            group = PrefsUtil.getStoredString(context, "noti_group_flag");
            if (!TextUtils.isEmpty(group)) {
                applyGroup = "Y".equals(group);
            } else {
                applyGroup = true;
            }
        }
        // The group pref can only turn grouping off. It never turns back on what the checks above
        // turned off.
        if (!applyGroup) {
            availableGroup = false;
        }

        // With grouping off, API 24+ puts each notification in a group named after its own id, so
        // id 7 goes into group "7". While grouping stays available, no group is set.
        if (!availableGroup) {
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setGroup(String.valueOf(notificationId));
            }
        }

        // Without a configured click activity, a tap sends the badge broadcast with type 2.
        if (TextUtils.isEmpty(PushSettings.getClickActivityClass(context))) {
            builder.setContentIntent(createBadgePendingIntent(context, data, 2, notificationId));
        } else {
            PendingIntent pending = null;
            final String launchActivityClassAction = PushSettings.getClickActivityAction(context);
            final String launchActivityClass = PushSettings.getClickActivityClass(context);
            if (!TextUtils.isEmpty(launchActivityClass)) {
                Intent intent = null;
                try {
                    // The class is looked up by name. If it is missing, pending stays null and no
                    // content intent is set.
                    Class clickActivity = Class.forName(launchActivityClass);
                    intent = new Intent(context, clickActivity);
                } catch (ClassNotFoundException e) {
                    ApmsLog.info("cannot found (" + launchActivityClass + ")");
                }
                if (intent != null) {
                    // The push Bundle goes along as intent extras, together with the configured
                    // action.
                    intent.putExtras(data);
                    intent.setAction(launchActivityClassAction);

                    boolean useClickActivityBackStack = false;
                    // The back-stack choice reads NotificationClickActivityUseBackStack first,
                    // then the stored push_click_activity_backstack; only "Y" turns it on.
                    String backState = PrefsUtil.getString(context, "NotificationClickActivityUseBackStack");
                    if (TextUtils.isEmpty(backState)) {
                        backState = PrefsUtil.getStoredString(context, "push_click_activity_backstack");
                    }
                    if (!TextUtils.isEmpty(backState)) {
                        useClickActivityBackStack = "Y".equals(backState);
                    }
                    // With a back stack, TaskStackBuilder adds the activity's declared parent
                    // chain. Without one, the activity starts in a new task that clears any
                    // existing one.
                    if (useClickActivityBackStack) {
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntentWithParentStack(intent);
                        // Apps targeting API 31+ must state mutability on PendingIntents, so
                        // FLAG_IMMUTABLE is added there. The request code is notificationId, so
                        // each id gets its own click PendingIntent, and FLAG_UPDATE_CURRENT
                        // refreshes the extras when an id repeats.
                        if (PushSettings.getTargetSdkVersion(context) >= 31) {
                            pending = stackBuilder.getPendingIntent(notificationId,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pending = stackBuilder.getPendingIntent(notificationId,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (PushSettings.getTargetSdkVersion(context) >= 31) {
                            pending = PendingIntent.getActivity(context, notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pending = PendingIntent.getActivity(context, notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    }
                }
            }
            if (pending != null) {
                builder.setContentIntent(pending);
            }
        }
        // Dismissing the notification sends the badge broadcast with type 1.
        builder.setDeleteIntent(createBadgePendingIntent(context, data, 1, notificationId));
        return builder;
    }

    /**
     * Builds an explicit broadcast to PushReceiver carrying the push Bundle and a type extra. The
     * calls here pass 1 for delete and 2 for click.
     */
    public static PendingIntent createBadgePendingIntent(Context context, Bundle data, int type, int notificationId) {
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtras(data);
        intent.putExtra("pushreceiver.badge.type", type);
        int flag =
                PendingIntent.FLAG_UPDATE_CURRENT;
        // Adds FLAG_IMMUTABLE for target SDK 31 and up, as the click intents do.
        if (PushSettings.getTargetSdkVersion(context) >= 31) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is notificationId * 2 + type. Id 10 gives 22 for the click intent and 21
        // for the delete intent, and no other id gives either, so each notification keeps two
        // separate PendingIntents.
        return PendingIntent.getBroadcast(context, notificationId * 2 + type, intent, flag);
    }
}
