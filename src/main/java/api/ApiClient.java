/*
 * Static wrapper over one shared AsyncHttpClient that sends requests to the shop API server. Every
 * call joins the static baseUrl with its path, so setBaseUrl must run before post or request, and
 * a later setBaseUrl changes the target of every following call. Results arrive asynchronously
 * through the given ResponseCallback.
 */
package api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import net.renvanix.ResponseCallback;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * HTTP helper for the shop API server: each call goes to the base URL set last plus the path it is
 * given. JSON bodies are sent as UTF-8 "application/json".
 */
public final class ApiClient {

    /**
     * Shared by every call, so any setting changed on this client affects all requests.
     */
    public static final AsyncHttpClient client = new AsyncHttpClient();

    public static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * POSTs the JSON object as the request body.
     */
    public static void post(Context context, String path, JSONObject body, ResponseCallback callback) throws UnsupportedEncodingException {
        // The entity holds body.toString(), so a null body fails here before any request is made;
        // the content type is given again to client.post.
        StringEntity entity = new StringEntity(body.toString(), "application/json", "UTF-8");
        client.post(context, baseUrl + path, entity, "application/json", callback);
    }

    /**
     * GETs the path with the params added to its query string.
     */
    public static void request(String path, RequestParams params, ResponseCallback callback) throws UnsupportedEncodingException {
        client.get(baseUrl + path, params, callback);
    }
}
