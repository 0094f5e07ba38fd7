/*
 * Passes every result code and data unchanged to the wrapped callback when one is set. The
 * ZalreRenClient reference is only held.
 */
package app.zalreren;

import app.api.ApiClient.ResultCallback;
import org.json.JSONObject;

public final class ResultForwarder implements ResultCallback {

	public final ResultCallback callback;
	public final ZalreRenClient client;

	public ResultForwarder(ZalreRenClient client, ClickListClearCallback callback) {

		this.client = client;
		this.callback = callback;
	}

	@Override
	public final void onResult(String resultCode, JSONObject resultData) {

		if (this.callback != null) {
			this.callback.onResult(resultCode, resultData);
		}
	}
}
