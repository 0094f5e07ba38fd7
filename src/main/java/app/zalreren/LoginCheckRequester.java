/*
 * Builds a request body holding custId and a loginCheck flag. The flag is "Y" when the
 * MessageDatabase reports a different login, and in that case a TBL_LOGIN_CHECK row with the id
 * and current date-time is written. Otherwise the flag is "N".
 */
package app.zalreren;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import app.messages.MessageDatabase;
import apms.DateUtils;
import apms.PushSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginCheckRequester extends BaseHandler {

	public LoginCheckRequester(Activity activity) {

		super(activity);
	}

	public final JSONObject createParams(String custId) {

		Context c = context;
		MessageDatabase db = this.db;

		try {
			JSONObject body = new JSONObject();
			body.put("custId", custId);

			// The check and the logged row use the stored custId from PushSettings, not the custId
			// argument placed in the body.
			if (db.isDifferentLogin(PushSettings.getCustId(c))) {
				body.put("loginCheck", "Y");
				String strCustId = PushSettings.getCustId(c);
				String date = DateUtils.getCurrentDateTime();
				ContentValues cv = new ContentValues();
				cv.put("CUST_ID", strCustId);
				cv.put("DATE", date);
				db.insert("TBL_LOGIN_CHECK", cv);
			} else {
				body.put("loginCheck", "N");
			}
			return body;
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException yields null, so callers must accept a null body.
			return null;
		}
	}
}
