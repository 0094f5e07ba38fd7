/*
 * Registers the device through a zalreRen.m request and applies the reply. requestZalreRen first
 * clears the launcher badge when configured, blanks pref_enc_key, wipes the message tables for a
 * changed custId and makes sure a unique_id exists. It then either runs TokenRequestTask, whose
 * TokenCallback sends the request once done, or sends the request at once. Both paths build the
 * body with buildRequestBody and, on "000", store the completion status and call
 * applyCertResponse. That method saves the returned keys and flags, stops MqttService on deny,
 * license or halt states, resends pending reads and clicks, and may call sendDailyLog.
 */
package app.zalreren;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import com.valtarel.sdk.api.request.ReadMsgResendScheduler;
import com.valtarel.sdk.push.PushReceiver;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiClient.ResultCallback;
import app.badge.BadgeManager;
import app.database.DatabaseHelper;
import app.messages.MessageDatabase;
import app.mqtt.MqttService;
import app.notification.TokenRequestTask;
import apms.ApmsLog;
import apms.DateUtils;
import apms.DeviceIdUtil;
import apms.PrefsStore;
import apms.PushSettings;
import apms.StringUtil;

public final class ZalreRenManager extends BaseHandler {

	public ZalreRenManager(Context context) {

		super(context);
	}

	/**
	 * Builds the zalreRen.m body. Returns null if any put throws JSONException, so callers must
	 * accept a null body.
	 */
	public final JSONObject buildRequestBody(JSONObject userData) {

		Context c = context;
		MessageDatabase db = this.db;

		JSONObject body = null;
		try {
			body = new JSONObject();

			// When the normal lookup is empty, appKey falls back to the stored copy. Any exception
			// leaves it as the empty string.
			String appKey = "";
			try {
				appKey = PrefsUtil.getString(c, "app_key");
				if (TextUtils.isEmpty(appKey)) {
					appKey = PrefsUtil.getStoredString(c, "app_key");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			body.put("appKey", appKey);
			body.put("uuid", PrefsUtil.getString(c, "unique_id"));

			// A missing push token is sent as the literal "noToken", so the body always carries a
			// non-empty pushToken.
			String pushToken = PrefsUtil.getString(c, "registration_id");
			if (TextUtils.isEmpty(pushToken)) {
				pushToken = "noToken";
			}
			body.put("pushToken", !TextUtils.isEmpty(pushToken) ? pushToken : "noToken");

			body.put("custId", PushSettings.getCustId(c));
			String appVer = "";
			try {
				// If the package lookup fails, appVer is sent as "unknown".
				appVer = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appVer = "unknown";
			}
			body.put("appVer", appVer);
			body.put("sdkVer", "2.6.33");
			body.put("os", "A");

			String osVer = "";
			try {
				osVer = Build.VERSION.RELEASE;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			body.put("osVer", osVer);
			body.put("device", Build.MODEL);
			body.put("sessCnt", "1");

			// loginCheck is "Y" only for a non-empty custId that the database reports as a
			// different login. That case also writes a TBL_LOGIN_CHECK row with the id and the
			// current date-time.
			if (!StringUtil.isEmpty(PushSettings.getCustId(c)) && db.isDifferentLogin(PushSettings.getCustId(c))) {
				body.put("loginCheck", "Y");
				String strCustId = PushSettings.getCustId(c);
				String date = DateUtils.getCurrentDateTime();
				ContentValues cv = new ContentValues();
				cv.put("CUST_ID", strCustId);
				cv.put("DATE", date);
				db.insert("TBL_LOGIN_CHECK", cv);
			} else {
				body.put("loginCheck", "N");
			}
			// A null userData simply omits the key.
			if (userData != null) {
				body.put("userData", userData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			body = null;
		}
		return body;
	}

	/**
	 * Both callers here invoke this only after a "000" reply. A missing required key, such as
	 * appUserId, encKey, etqStart, etqEnd, the two log flags or the three message flags, throws
	 * JSONException. The outer catch then ends the method at that point, leaving earlier writes in
	 * place and skipping the rest.
	 */
	public static void applyCertResponse(ZalreRenManager manager, JSONObject resultData) {

		Context context = manager.context;
		try {
			String appUserId = resultData.getString("appUserId");
			PrefsUtil.putString(context, "app_user_id", appUserId);
			// The app user id is written twice: through PrefsUtil, and directly into pref_pms as
			// pref_app_user_id with a synchronous commit.
			SharedPreferences.Editor prefsEditor = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS).edit();
			if (appUserId == null) {
				ApmsLog.error("[Prefs] value cannot be null");
			} else {
				try {
					prefsEditor.putString("pref_app_user_id", appUserId);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				prefsEditor.commit();
			}
			PrefsUtil.putString(context, "enc_key", resultData.getString("encKey"));
			// appDeny "Y", license "E" or "P", and sdkHalt "Y" each stop MqttService, while
			// license "A" instead clears license_yesterday. Each value is stored before it is
			// tested.
			if (resultData.has("appDeny")) {
				PrefsUtil.putString(context, "app_deny_flag", resultData.getString("appDeny"));
				if ("Y".equals(resultData.getString("appDeny"))) {
					context.stopService(new Intent(context, MqttService.class));
				}
			}
			if (resultData.has("license")) {
				PrefsUtil.putString(context, "license_flag", resultData.getString("license"));
				if ("E".equals(PrefsUtil.getString(context, "license_flag"))) {
					context.stopService(new Intent(context, MqttService.class));
				} else if ("P".equals(PrefsUtil.getString(context, "license_flag"))) {
					context.stopService(new Intent(context, MqttService.class));
				} else if ("A".equals(PrefsUtil.getString(context, "license_flag"))) {
					PrefsUtil.putString(context, "license_yesterday", "");
				}
			}
			if (resultData.has("sdkHalt")) {
				PrefsUtil.putString(context, "sdk_lock_flag", resultData.getString("sdkHalt"));
				if ("Y".equals(PrefsUtil.getString(context, "sdk_lock_flag"))) {
					context.stopService(new Intent(context, MqttService.class));
				}
			}
			if (resultData.has("trackable")) {
				PrefsUtil.putString(context, "app_track_flag", resultData.getString("trackable"));
			}

			// Unlike the flags, empty etqStart or etqEnd values do not overwrite what is stored.
			String etqStart = resultData.getString("etqStart");
			String etqEnd = resultData.getString("etqEnd");

			if (!TextUtils.isEmpty(etqStart)) {
				PrefsUtil.putString(context, "etq_start", etqStart);
			}
			if (!TextUtils.isEmpty(etqEnd)) {
				PrefsUtil.putString(context, "etq_end", etqEnd);
			}

			PrefsUtil.putString(context, "api_log_flag", resultData.getString("collectApiLogFlag"));
			PrefsUtil.putString(context, "private_log_flag", resultData.getString("collectPrivateLogFlag"));

			// requestZalreRen compares custId against logined_cust_id to decide whether to wipe
			// messages. It is set only for a non-empty custId.
			if (!StringUtil.isEmpty(PushSettings.getCustId(context))) {
				PrefsUtil.putString(context, "logined_cust_id", PushSettings.getCustId(context));
			}

			// Unlike in SettingsUpdateCallback, these three flags are required here, and an empty
			// value is still stored.
			String msgFlag = resultData.getString("msgFlag");
			String notiFlag = resultData.getString("notiFlag");
			String mktFlag = resultData.getString("mktFlag");
			PrefsUtil.putString(context, "msg_flag", msgFlag);
			PrefsUtil.putString(context, "noti_flag", notiFlag);
			PrefsUtil.putString(context, "mkt_flag", mktFlag);

			if (resultData.has("customizedMktFlag")) {
				PrefsUtil.putString(context, "customizedMktFlag", resultData.getString("customizedMktFlag"));
			}

			// ReadMsgResendScheduler is notified only while the stored read list has entries.
			if (PushSettings.getReadList(context).length() > 0) {
				Intent serviceIntent = new Intent(context, ReadMsgResendScheduler.class);
				serviceIntent.setAction("ACTION_RESEND_START_FROM_ZALREREN");
				context.sendBroadcast(serviceIntent);
			}

			SharedPreferences sharedPreferences = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String click_list = "";
			try {
				click_list = sharedPreferences.getString("click_list", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If click_list cannot be parsed as a JSON array, the exception is swallowed and
			// clickArray stays empty, so no clickMsg.m request goes out.
			JSONArray clickArray = new JSONArray();
			try {
				clickArray = new JSONArray(click_list);
			} catch (Exception ignored) {
			}

			if (clickArray.length() > 0) {
				// Pending clicks are posted as {"clicks": [...]}. ResultForwarder relays the reply
				// to ClickListClearCallback, which empties click_list only on "000", so a failed
				// send is repeated on a later call.
				ZalreRenClient client = new ZalreRenClient(context);
				ClickListClearCallback clearCallback = new ClickListClearCallback(manager);

				try {
					ApiClient clickClient = client.apiClient;
					JSONObject clickBody;
					try {
						clickBody = new JSONObject();
						clickBody.put("clicks", clickArray);
					} catch (Exception e1) {
						e1.printStackTrace();
						clickBody = null;
					}
					clickClient.request("clickMsg.m", clickBody, new ResultForwarder(client, clearCallback));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				ApmsLog.info("clickArray is null");
			}

			// This step runs only when the MQTT flag is "Y". A privateFlag other than "Y" stops
			// MqttService. For "Y" the privateProtocol is always stored, and the service is
			// stopped when it does not match the scheme of the configured server URL.
			if ("Y".equals(PushSettings.getMqttFlag(context))) {
				String privateFlag = resultData.getString("privateFlag");
				PrefsUtil.putString(context, "private_flag", privateFlag);

				if ("Y".equals(privateFlag)) {
					String privateProtocol = resultData.getString("privateProtocol");
					try {
						// A URISyntaxException is not caught locally; the outer handler takes it,
						// so the daily-log step is skipped.
						URI mqttServerUri = new URI(PushSettings.getMqttServerUrl(context));
						String schemeName = "";
						// For example, "T" gives "t" + "cp" = "tcp" and "S" gives "ssl". Any other
						// letter leaves schemeName empty, which no parsed scheme equals, so the
						// service is stopped.
						if (privateProtocol.equals("T")) {
							schemeName = privateProtocol.toLowerCase() + "cp";
						} else if (privateProtocol.equals("S")) {
							schemeName = privateProtocol.toLowerCase() + "sl";
						}
						if (mqttServerUri.getScheme().equals(schemeName)) {
							PrefsUtil.putString(context, "private_protocol", privateProtocol);
						} else {
							PrefsUtil.putString(context, "private_protocol", privateProtocol);
							context.stopService(new Intent(context, MqttService.class));
						}
					} catch (NullPointerException e) {
						PrefsUtil.putString(context, "private_protocol", privateProtocol);
					}
				} else {
					try {
						context.stopService(new Intent(context, MqttService.class));
					} catch (Exception e) {
					}
				}
			}

			// Daily logs are sent unless both api_log_flag and private_log_flag are "N".
			boolean logCollected = "N".equals(PrefsUtil.getString(context, "api_log_flag")) && "N".equals(PrefsUtil.getString(context, "private_log_flag"));
			if (!logCollected) {
				manager.sendDailyLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When DateUtils.isAfter(yesterday, currentDate) holds, oneday_log becomes "N", and the logs
	 * are sent until a "000" reply sets it to "Y". A failing comparison counts as false.
	 */
	public final void sendDailyLog() {

		Context c = context;
		String yesterday = PrefsUtil.getString(c, "yesterday");
		String currentDate = DateUtils.getCurrentDate();

		boolean dateBefore = false;
		try {
			dateBefore = DateUtils.isAfter(yesterday, currentDate);
		} catch (Exception e) {
		}

		if (dateBefore) {
			PrefsUtil.putString(c, "oneday_log", "N");
		}

		if (!"Y".equals(PrefsUtil.getString(c, "oneday_log"))) {
			// With no stored date, today's date is saved as yesterday and used for the log body.
			if (yesterday.equals("")) {
				yesterday = DateUtils.getCurrentDate();
				PrefsUtil.putString(c, "yesterday", yesterday);
			}
			LogCollector logCollector = new LogCollector(c);
			try {
				// A null body sends nothing and leaves oneday_log unchanged, so the next call
				// tries again.
				JSONObject logObj = logCollector.buildLogBody(yesterday);
				if (logObj != null) {
					logCollector.apiClient.request("collectLog.m", logObj, new OneDayLogCallback(logCollector));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void requestZalreRen(JSONObject userData, final ResultCallback callback) {

		ApmsLog.info("lat ZalreRen:request");

		Context context = this.context;
		// The auto-clear broadcast (badge type 4, extra false) goes out only when
		// launcher_badge_enabled is "Y". An empty launcher_badge_auto_clear_enabled counts as
		// enabled, while any other non-empty value besides "Y" disables it.
		String strBadge = PrefsUtil.getString(context, "launcher_badge_enabled");
		boolean badgeCheck = false;
		if (!TextUtils.isEmpty(strBadge)) {
			badgeCheck = "Y".equals(strBadge);
		}
		if (badgeCheck) {
			String autoCheck = PrefsUtil.getString(context, "launcher_badge_auto_clear_enabled");
			boolean auto = true;
			if (!TextUtils.isEmpty(autoCheck)) {
				auto = "Y".equals(autoCheck);
			}
			if (auto) {
				BadgeManager badgeManager = BadgeManager.getInstance(context);
				Intent badgeIntent = new Intent(badgeManager.context, PushReceiver.class);
				badgeIntent.setAction("pushreceiver.badge.action");
				badgeIntent.putExtra("pushreceiver.badge.type", 4);
				badgeIntent.putExtra("pushreceiver.badge.extra", false);
				badgeManager.context.sendBroadcast(badgeIntent);
			}
		}

		PrefsStore store = this.prefs;
		String encKey;
		try {
			// A non-empty pref_enc_key in PrefsStore is reset to "" and committed before the
			// request; an empty one is left untouched.
			encKey = store.preferences.getString("pref_enc_key", "");
		} catch (Exception e) {
			e.printStackTrace();
			encKey = "";
		}
		if (!TextUtils.isEmpty(encKey)) {
			SharedPreferences.Editor storeEditor = store.editor;
			try {
				storeEditor.putString("pref_enc_key", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			storeEditor.commit();
		}

		// For example, a stored logined_cust_id "A" with a current custId "B" wipes TBL_MSG_GRP,
		// TBL_MSG and TBL_LOGS. logined_cust_id is updated only after a "000" reply, and only for
		// a non-empty id.
		if (!PushSettings.getCustId(context).equals(PrefsUtil.getString(context, "logined_cust_id"))) {
			ApmsLog.info("ZalreRen:new user");
			DatabaseHelper dbHelper = this.db;
			dbHelper.delete("TBL_MSG_GRP", null, null);
			dbHelper.delete("TBL_MSG", null, null);
			dbHelper.delete("TBL_LOGS", null, null);
		}

		boolean isCreateUUID = true;
		String strOldUUID = PrefsUtil.getString(context, "unique_id");
		if (strOldUUID.trim().length() > 1) {
			ApmsLog.info("strOldUUID is exists, strOldUUID : " + strOldUUID);
			isCreateUUID = false;
		} else {
			// A stored unique_id longer than one character after trimming is kept. Otherwise the
			// new id is the name-based UUID string of the ANDROID_ID's UTF-8 bytes, or the
			// DeviceIdUtil id when ANDROID_ID equals the listed constant.
			String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			StringBuilder sb = new StringBuilder();
			String strNewUUID = "";
			try {
				if (!"9774d56d682e549c".equals(androidID)) {
					UUID deviceUuid = null;
					deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
					if (deviceUuid != null) {
						int iSize = 36 - deviceUuid.toString().length();
						sb.append(deviceUuid.toString());
						for (int i = 0; i < iSize; ++i) {
							sb.append("0");
						}
					}
					strNewUUID = sb.toString();
				} else {
					ApmsLog.warn("Not Support Devices Create androidID");
					strNewUUID = DeviceIdUtil.getDeviceId(context);
				}
			} catch (UnsupportedEncodingException e) {
				e.getStackTrace();
			}
			// isCreateUUID stays true only when a differing new id was written, and it only
			// affects the log line below.
			if (!strOldUUID.equals(strNewUUID)) {
				ApmsLog.info("ChangeNewUUID : " + strNewUUID);
				PrefsUtil.putString(context, "unique_id", strNewUUID);
			} else {
				isCreateUUID = false;
			}
		}
		ApmsLog.info("Device Cert request get UUID : " + (isCreateUUID ? "Created" : "Exists"));

		// Probe whether the Firebase instance-id library is present
		boolean isLibCheck = false;
		try {
			Class.forName("com.google.firebase.iid.FirebaseInstanceId");
			isLibCheck = true;
		} catch (Exception e) {
			ApmsLog.info("com.google.firebase.iid doesn't exist");
		}

		boolean useCustomToken = true;
		if (isLibCheck) {
			BadgeManager.getInstance(context);
		} else {
			useCustomToken = false;
		}

		// With the Firebase library present, a token request runs first through TokenRequestTask.
		// Otherwise zalreRen.m is sent directly.
		if (useCustomToken) {
			// The TokenCallback carries this manager, the caller's callback and userData, which
			// the later request needs to be built and answered.
			new TokenRequestTask(context, PushSettings.getGcmProjectId(context), new TokenCallback(this, callback, userData)).execute();
		} else {
			try {
				// A null body from buildRequestBody is passed on as it is. A thrown exception is
				// only printed, and the caller's callback is then never invoked.
				this.apiClient.request("zalreRen.m", buildRequestBody(userData), new ResultCallback() {

					@Override
					public final void onResult(String resultCode, JSONObject resultData) {

						// Mirrors ZalreRenCallback: status and response are applied only on
						// "000", and the caller hears every code.
						if ("000".equals(resultCode)) {
							ZalreRenManager manager = ZalreRenManager.this;
							PushSettings.saveZalreRenStatus(manager.context, "zalreren_complete");
							applyCertResponse(manager, resultData);
						}
						if (callback != null) {
							callback.onResult(resultCode, resultData);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Token request listener holding the manager and the caller's callback. */
	static final class TokenCallback implements TokenRequestTask.TokenCallback {

		/**
		 * ZalreRenCallback reads manager.context and callback from these fields.
		 */
		final ZalreRenManager manager;
		final ResultCallback callback;
		final JSONObject userData;

		TokenCallback(ZalreRenManager manager, ResultCallback callback, JSONObject userData) {

			this.manager = manager;
			this.callback = callback;
			this.userData = userData;
		}

		/**
		 * Sends zalreRen.m once the token request has ended, with or without a new token; an
		 * empty token goes as "noToken".
		 */
		@Override
		public void onCompleted(boolean isSuccess) {

			try {
				// The body is built here, after the token request and not when the task was
				// started, so it reads registration_id as it stands at this point.
				manager.apiClient.request("zalreRen.m", manager.buildRequestBody(userData), new ZalreRenCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
