/*
 * Contract for a connection's lifecycle: open, connect, send, retry, cancel, disconnect and
 * release, plus callbacks for status codes and responses.
 */
package net.renvanix;

import java.io.IOException;
import java.net.URI;

import cz.msebera.android.httpclient.Header;

public interface ConnectionListener {
    void release();
    boolean isConnected();
    void connect();
    /**
     * The response callback takes status, headers, body and an IOException together.
     */
    void onResponse(int status, Header[] headers, byte[] body, IOException error);
    void onStatus(int status);
    boolean isClosed();
    void retry();
    void send(messages.Request req) throws IOException;
    void setRequestHeaders(Header[] headers);
    void open(URI url);
    void disconnect();
    void cancel();
}
