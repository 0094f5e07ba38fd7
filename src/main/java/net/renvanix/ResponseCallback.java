/*
 * Adapts the library's HTTP response handler so subclasses implement success and failure methods
 * without headers. The two final overrides forward the body to them, and on failure also the
 * status code and the error.
 */
package net.renvanix;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler of the shop API calls (api.ApiClient): loopj's callbacks without the headers.
 * onFinish runs after either one.
 */
public abstract class ResponseCallback extends AsyncHttpResponseHandler {

    public abstract void onSuccess(byte[] response);

    /**
     * response is null when no answer arrived (e.g. connection refused).
     */
    public abstract void onFailure(int statusCode, byte[] response, Throwable e);

    /**
     * Final, so a subclass cannot override the form that takes headers and thereby bypass the
     * simpler callback.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, responseBody, error);
    }
}
