/*
 * Callback that applies the server's settings reply for a ConfigStore, using the owner only for
 * its Context.
 */
package app.zalreren;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import org.json.JSONObject;

import app.api.ApiClient;

/**
 * Copies the settings returned by the server through PrefsUtil.putString when the code is "000",
 * then always forwards the reply.
 */
public final class SettingsCallback implements ApiClient.ResultCallback {
    public final ConfigStore owner;
    public final ApiClient.ResultCallback listener;

    public SettingsCallback(ConfigStore owner, ApiClient.ResultCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResult(String errCode, JSONObject response) {
        if ("000".equals(errCode)) {
            final String kEtqStart = "etqStart", kEtqEnd = "etqEnd";
            final String kMsgFlag = "msgFlag", kNotiFlag = "notiFlag", kMktFlag = "mktFlag";
            final String kCustomFlag = "customizedMktFlag";
            // One try covers all six fields. An exception on any field stops the fields after it,
            // while the fields already written stay written.
            try {
                String etqStart, etqEnd;
                Context c = owner.context;
                // The etq values are written only when present and non-empty, so an empty value
                // leaves the stored one unchanged.
                if (response.has(kEtqStart)) {
                    etqStart = response.getString(kEtqStart);
                    if (!TextUtils.isEmpty(etqStart)) { PrefsUtil.putString(c, "etq_start", etqStart); }
                }

                if (response.has(kEtqEnd)) {
                    etqEnd = response.getString(kEtqEnd);
                    if (!TextUtils.isEmpty(etqEnd)) { PrefsUtil.putString(c, "etq_end", etqEnd); }
                }

                // Flag values are written whenever their key is present, even when the value is an
                // empty string.
                if (response.has(kMsgFlag)) {
                    PrefsUtil.putString(c, "msg_flag", response.getString(kMsgFlag));
                }

                if (response.has(kNotiFlag)) {
                    PrefsUtil.putString(c, "noti_flag", response.getString(kNotiFlag));
                }

                if (response.has(kMktFlag)) {
                    PrefsUtil.putString(c, "mkt_flag", response.getString(kMktFlag));
                }

                if (response.has(kCustomFlag)) {
                    PrefsUtil.putString(c, "customizedMktFlag", response.getString(kCustomFlag));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        // With a code other than "000", nothing is written and only this forward happens.
        if (listener != null) {
            listener.onResult(errCode, response);
        }
    }
}
