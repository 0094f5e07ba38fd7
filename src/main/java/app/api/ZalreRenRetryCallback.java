/*
 * Callback chained after a registration call. It records the registration outcome in PushSettings
 * through the client's context. It then either resends the original request with its url, params
 * and callback, or passes the failure code to that callback.
 */
package app.api;

import apms.ApmsLog;
import apms.PushSettings;

import org.json.JSONObject;

/**
 * Registration result for a call the server answered with "901": on "000" the call is sent again,
 * otherwise its callback hears the registration's code.
 */
public final class ZalreRenRetryCallback implements ApiClient.ResultCallback {
    public final ApiClient client;
    public final String url;
    public final JSONObject params;
    public final ApiClient.ResultCallback callback;

    public ZalreRenRetryCallback(ApiClient client, String url, JSONObject params, ApiClient.ResultCallback callback) {
        this.client = client;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onResult(String code, JSONObject jsonObject) {
        try {
            if ("000".equals(code)) {
                PushSettings.saveZalreRenStatus(client.context, "zalreren_complete");
                // The status is saved before the resend, so it is stored even if the resend
                // throws.
                client.sendRequest(url, params, callback);
            } else {
                PushSettings.saveZalreRenStatus(client.context, "zalreren_fail");
                // A null callback is allowed; the failure is then only recorded.
                if (callback != null) callback.onResult(code, jsonObject);
            }
        } catch (Exception e) {
            ApmsLog.error(e.getMessage());
        }
    }
}
