/*
 * Passes each successful Volley reply, together with the original URL, parameters and callback, to
 * ApiClient.handleResponse. There it is decrypted and checked.
 */
package app.api;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ResponseListener implements Response.Listener<String> {
    public final ApiClient.ResultCallback callback;
    public final ApiClient client;
    public final String url;
    public final JSONObject params;

    public ResponseListener(ApiClient client, String s, JSONObject jsonobject, ApiClient.ResultCallback cb) {
        this.client = client;
        this.url = s;
        this.params = jsonobject;
        this.callback = cb;
    }

    @Override
    public void onResponse(String result) {
        ApiClient.handleResponse(this.client, this.url, result, this.params, this.callback);
    }
}
