/*
 * Handles the reply to a clickMsg.m request. On result code "000" it empties click_list in the
 * pref_pms preferences, so the next applyCertResponse does not send those clicks again. Any other
 * code leaves the list for a later try.
 */
package app.zalreren;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.api.ApiClient.ResultCallback;

public final class ClickListClearCallback implements ResultCallback {

	public final ZalreRenManager manager;

	public ClickListClearCallback(ZalreRenManager manager) {

		this.manager = manager;
	}

	@Override
	public final void onResult(String resultCode, JSONObject resultData) {

		if ("000".equals(resultCode)) {
			SharedPreferences sharedPreferences = manager.context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			try {
				editor.putString("click_list", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.commit();
		}
	}
}
