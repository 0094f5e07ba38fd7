/*
 * Completes the token-first zalreRen.m path. On "000" it marks the status zalreren_complete and
 * applies the response through applyCertResponse. It then hands every result to the caller's
 * callback held by the TokenCallback, when there is one.
 */
package app.zalreren;

import app.api.ApiClient.ResultCallback;
import apms.PushSettings;
import org.json.JSONObject;

public final class ZalreRenCallback implements ResultCallback {

	public final ZalreRenManager.TokenCallback parent;

	public ZalreRenCallback(ZalreRenManager.TokenCallback parentCallback) {

		this.parent = parentCallback;
	}

	@Override
	public final void onResult(String resultCode, JSONObject resultData) {

		if ("000".equals(resultCode)) {
			PushSettings.saveZalreRenStatus(this.parent.manager.context, "zalreren_complete");
			ZalreRenManager.applyCertResponse(this.parent.manager, resultData);
		}
		if (this.parent.callback != null) {
			this.parent.callback.onResult(resultCode, resultData);
		}
	}
}
