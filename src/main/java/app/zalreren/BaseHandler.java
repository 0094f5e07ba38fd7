/*
 * Base for the handlers here. It keeps the Context and the ApiClient that getInstance returns for
 * it, and takes prefs and db from that client, so every subclass works on the client's own
 * objects.
 */
package app.zalreren;

import android.content.Context;

import app.api.ApiClient;
import app.messages.MessageDatabase;
import apms.PrefsStore;

public class BaseHandler {
    public final ApiClient api;
    public final Context context;
    public final MessageDatabase db;
    public final PrefsStore prefs;
    // api and db under the names other callers use
    public final ApiClient apiClient;
    public final MessageDatabase database;

    public BaseHandler(Context c) {
        context = c;
        api = ApiClient.getInstance(c);
        prefs = api.sessionPrefs;
        db = api.logStore;
        apiClient = api;
        database = db;
    }
}
