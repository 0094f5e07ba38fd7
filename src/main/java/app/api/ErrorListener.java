/*
 * Turns a Volley failure into a "902" JSON reply whose message comes from describeError. It then
 * sends that reply through handleResponse, so errors take the same route as normal replies,
 * including the session check.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ErrorListener implements Response.ErrorListener {
    public final ApiClient.ResultCallback callback;
    public final ApiClient client;
    public final String url;
    public final JSONObject params;

    public ErrorListener(ApiClient client, String url, JSONObject params, ApiClient.ResultCallback cb) {
        this.client = client;
        this.url = url;
        this.params = params;
        this.callback = cb;
    }

    @Override
    public void onErrorResponse(VolleyError err) {

        try {
            JSONObject errJson = new JSONObject();
            errJson.put("code", "902");
            errJson.put("msg", ApiClient.describeError(err));
            // The error JSON passes decryptResponse unchanged because it is valid JSON.
            ApiClient.handleResponse(this.client, this.url, errJson.toString(), this.params, this.callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
