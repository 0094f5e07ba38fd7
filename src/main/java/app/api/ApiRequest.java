/*
 * Wraps one API call as a Volley POST whose form body carries the encrypted parameters. When those
 * parameters are empty, the request is sent without a form body.
 */
package app.api;

import android.text.TextUtils;

import apms.ApmsLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

// Sends the encrypted payload as the "d" form parameter
public final class ApiRequest extends StringRequest {
    public final String encryptedParams;

    @Override
    public Map<String, String> getParams() {
        String encryptedParams = this.encryptedParams;
        if (TextUtils.isEmpty(encryptedParams)) {
            // Returning null gives Volley's StringRequest no form body, which is what happens for
            // absolute URLs whose payload sendRequest cleared.
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("d", encryptedParams);
        ApmsLog.debug(" params(map):" + params.toString());
        return params;
    }

    public ApiRequest(String finalUrl, ResponseListener rl, ErrorListener el, String encrypted) {
        super(Method.POST, finalUrl, rl, el);
        this.encryptedParams = encrypted;
    }
}
