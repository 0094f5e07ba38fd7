/*
 * Runs on the main thread 500 ms after MainBaseActivity.onCreate to set up push. It builds the
 * BadgeManager configuration with push and notification options and initializes it. Then it
 * handles the notification permission or channel depending on the app's target SDK. Last, it
 * starts the ZalreRenManager request with a PmsInitListener around PushSettingsManager.
 */
package app.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.badge.BadgeManager;
import app.config.AppConfig;
import app.zalreren.ZalreRenManager;
import app.push.PmsInitListener;
import app.push.PushSettingsManager;
import app.util.AppLogger;
import apms.ApmsLog;
import apms.PushSettings;
import apms.NotificationHelper;
import apms.NotificationOptions;
import apms.PushConfig;
import apms.StringUtil;
import m.lottegfr.kway.receiver.NotificationClickResultActivity;

public final class NotificationSetupRunnable implements Runnable {
	public final MainBaseActivity activity;
	
	public NotificationSetupRunnable(MainBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		BadgeManager.Config builder = new BadgeManager.Config();
		builder.senderId = "YOUR_SENDER_ID";
		builder.serverUrl = "https://api.pushpia.com:444/";
		builder.appKey = "YOUR_APP_KEY";
		String defaultAppName = AppConfig.defaultAppName;
		builder.enabled = false;
		builder.logEnabled = true;
		builder.appName = "TAS SDK";
		PushConfig.Builder pushConfigBuilder = new PushConfig.Builder();
		pushConfigBuilder.clickAction = "click";
		pushConfigBuilder.activityClass = NotificationClickResultActivity.class;
		pushConfigBuilder.enabled = true;
		builder.pushConfig = new PushConfig(pushConfigBuilder);
		NotificationOptions.Builder optionsBuilder = new NotificationOptions.Builder();
		optionsBuilder.soundEnabled = true;
		optionsBuilder.lightsEnabled = true;
		optionsBuilder.vibrateEnabled = true;
		optionsBuilder.badgeEnabled = true;
		builder.notificationOptions = new NotificationOptions(optionsBuilder);
		// Initialized with activity.activity, the self-reference set in onCreate before this
		// runnable was posted.
		builder.initialize(activity.activity);
		
		// Stays 0 if the package lookup fails, which sends execution to the else branch below.
		int targetSdk = 0;
		try {
			PackageManager packageManager = activity.getApplicationContext().getPackageManager();
			String packageName = activity.getApplicationContext().getPackageName();
			ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
			targetSdk = info.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppLogger.logDebugMessage(activity.getApplicationContext(), "푸쉬 타겟 넘버: %s", targetSdk);
		
		// With a target SDK of 33 or higher, POST_NOTIFICATIONS is a runtime permission. If it is
		// granted, or the system says a rationale should be shown, the code only logs. Otherwise
		// it is requested with code 20000, which MainBaseActivity.onRequestPermissionsResult logs.
		if (targetSdk >= Build.VERSION_CODES.TIRAMISU) {
			// requestPermissions and shouldShowRequestPermissionRationale exist only from API 23,
			// so older devices skip this block.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (androidx.core.content.ContextCompat.checkSelfPermission(activity.getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
					AppLogger.logDebug(activity.getApplicationContext(), "푸쉬 권한 퍼미션 권한 허용");
				} else {
					if (activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
						AppLogger.logDebug(activity.getApplicationContext(), "푸쉬 권한 퍼미션 권한 거부");
					} else {
						AppLogger.logDebug(activity.getApplicationContext(), "푸쉬 권한 퍼미션 권한 요청");
						activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 20000);
					}
				}
			}
		} else {
			int sdkInt = Build.VERSION.SDK_INT;
			// With a target below 33, a channel is only ensured on devices running 33 or higher;
			// older devices do nothing here.
			if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
				BadgeManager badgeManager = BadgeManager.getInstance(activity.getApplicationContext());
				NotificationHelper.getInstance();
				Context context = badgeManager.context;
				String message;
				if (sdkInt > Build.VERSION_CODES.N_MR1) {
					// The channel is created only when the push library reports a target SDK above
					// 25. Its id comes from the noti_channel_id preference, with "0" used when
					// that is empty.
					if (PushSettings.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1) {
						String channelId = androidx.activity.PrefsUtil.getString(context, "noti_channel_id");
						message = "notificationChannel [" + NotificationHelper.ensureNotificationChannel(context, StringUtil.isEmpty(channelId) ? "0" : channelId) + "] was created.";
					} else {
						message = "notificationChannel was not created. TargetSDK Version is lower than 26.";
					}
				} else {
					message = "notificationChannel was not created. Device Version is lower than 26.";
				}
				// The outcome is only logged; nothing else depends on the message.
				ApmsLog.debug(message);
			}
		}
		
		// This step runs on every run, whichever permission or channel branch was taken above.
		PushSettingsManager pushManager = PushSettingsManager.getInstance(activity.activity);
		ZalreRenManager certManager = new ZalreRenManager(pushManager.context);
		certManager.requestZalreRen(null, new PmsInitListener(pushManager));
	}
}
