/*
 * Applies a settings reply. On "000" it records a non-empty stored custId as logined_cust_id and
 * copies whichever of etqStart, etqEnd, msgFlag, notiFlag, mktFlag and customizedMktFlag are
 * present into preferences. Every result, successful or not, then reaches the wrapped callback
 * when one is set.
 */
package app.zalreren;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import app.api.ApiClient.ResultCallback;
import apms.PushSettings;
import apms.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsUpdateCallback implements ResultCallback {

	public final LoginCheckRequester owner;
	public final ResultCallback callback;

	public SettingsUpdateCallback(LoginCheckRequester owner, ResultCallback callback) {

		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResult(String resultCode, JSONObject resultData) {

		if ("000".equals(resultCode)) {
			Context c = owner.context;

			// Recording a non-empty custId as logined_cust_id keeps requestZalreRen from
			// treating this user as new and wiping messages.
			if (!StringUtil.isEmpty(PushSettings.getCustId(c))) {
				PrefsUtil.putString(c, "logined_cust_id", PushSettings.getCustId(c));
			}
			// A JSONException stops the remaining copies, but keys already written stay written
			// and the callback is still called.
			try {
				if (resultData.has("etqStart")) {
					String etqStart = resultData.getString("etqStart");
					// Empty etqStart and etqEnd values are skipped, so an earlier stored window is
					// kept. The three flags are stored even when empty.
					if (!TextUtils.isEmpty(etqStart)) {
						PrefsUtil.putString(c, "etq_start", etqStart);
					}
				}
				if (resultData.has("etqEnd")) {
					String etqEnd = resultData.getString("etqEnd");
					if (!TextUtils.isEmpty(etqEnd)) {
						PrefsUtil.putString(c, "etq_end", etqEnd);
					}
				}
				if (resultData.has("msgFlag")) {
					PrefsUtil.putString(c, "msg_flag", resultData.getString("msgFlag"));
				}
				if (resultData.has("notiFlag")) {
					PrefsUtil.putString(c, "noti_flag", resultData.getString("notiFlag"));
				}
				if (resultData.has("mktFlag")) {
					PrefsUtil.putString(c, "mkt_flag", resultData.getString("mktFlag"));
				}
				if (resultData.has("customizedMktFlag")) {
					PrefsUtil.putString(c, "customizedMktFlag", resultData.getString("customizedMktFlag"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.callback != null) {
			this.callback.onResult(resultCode, resultData);
		}
	}
}
