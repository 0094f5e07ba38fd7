/*
 * Handles the result of a read-acknowledgement resend. Only code "000" resets the shared resend
 * counter in "pref_pms" to 0, so the next start of ReadMsgResendScheduler gets the full five
 * attempts. Any other code leaves the counter as ReadMsgResendScheduler raised it.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiClient;

import apms.ApmsLog;

import org.json.JSONObject;

public final class ResendResultCallback implements ApiClient.ResultCallback {

	private final Context context;

	public ResendResultCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onResult(final String code, final JSONObject body) {

		ApmsLog.info("[ReadMsgResend] code : " + code + " json : " + body.toString());
		// 전송 성공 시
		if ("000".equals(code)) {
			// Resend count Reset
			SharedPreferences pref = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();

			try {
				editor.putInt("PREF_READMSG_RESEND_COUNT", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.commit();
		}

	}
}
