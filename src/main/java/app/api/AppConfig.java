/*
 * Lazily builds one Volley RequestQueue with no cache and four network threads over
 * HttpURLConnection. Holder's static field is set up by the JVM on first access, so the queue is
 * made and started once, even across threads.
 */
package app.api;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the SDK's one Volley request queue. The queue is made and started when Holder is first
 * used. Requests are sent with caching off, so the queue has no cache.
 */
public final class AppConfig {
    public final RequestQueue requestQueue;

    public AppConfig() {
        // The 4 is the number of network dispatcher threads; start() must run before queued
        // requests are processed.
        requestQueue = new RequestQueue(new NoCache(), getNetwork(), 4);
        requestQueue.start();
    }

    /**
     * A Volley network over HttpURLConnection.
     */
    public static Network getNetwork() {
        return new BasicNetwork(new HurlStack());
    }

    public static final class Holder {
        public static final AppConfig INSTANCE = new AppConfig();
    }
}
