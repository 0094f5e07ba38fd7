/*
 * Robolectric tests of the app's HTTP helpers. The first test opens a real loopback connection
 * through SocketFactoryWrapper over httpclient's plain socket factory, then checks that
 * BackgroundRunnable runs its body at background priority. The second test puts all three
 * host-name verifiers through one wildcard name and one mismatched name. Each test builds its own
 * objects, so the tests share only WILD and need no call order.
 */
package net.valroza;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Process;
import app.ssl.AllowAllVerifier;
import app.ssl.BrowserCompatibleVerifier;
import app.ssl.StrictVerifier;
import app.thread.BackgroundRunnable;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The httpclient residue: socket factory wrapper and host-name verifiers; the background runnable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWrappersTest {
    static final String[] WILD = {"*.shop.example"};

    @Test
    public void socketFactoryConnectsThroughItsDelegateAndRunnableRunsInBackground() throws Exception {
        SocketFactoryWrapper wrapper = new SocketFactoryWrapper(PlainSocketFactory.getSocketFactory());
        BasicHttpParams params = new BasicHttpParams();
        // Port 0 takes a free port, and a backlog of 1 is enough for the single connection. The
        // kernel completes the connection into the backlog, so connectSocket returns without the
        // server ever calling accept. Both sockets close when the try ends.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket sock = wrapper.connectSocket(wrapper.createSocket(params),
                     new InetSocketAddress("127.0.0.1", server.getLocalPort()), null, params)) {
            // A connected socket reports the remote port, so this equality shows that the wrapper
            // really connected to the given address.
            assertEquals(server.getLocalPort(), sock.getPort());
        }

        // This is a one-element array because a lambda may not assign a captured local but may
        // write into an array element.
        int[] priority = {0};
        // run is called directly on the test thread, so the assertion expects BackgroundRunnable
        // itself to lower the calling thread's priority before it runs the lambda.
        new BackgroundRunnable(() -> priority[0] = Process.getThreadPriority(Process.myTid())).run();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
    }

    @Test
    public void verifiersAcceptMatchesAndWildcardsAndRejectMismatches() throws SSLException {
        for (X509HostnameVerifier v : new X509HostnameVerifier[]{new StrictVerifier(), new BrowserCompatibleVerifier(), new AllowAllVerifier()}) {
            // The upper-case first label checks that host names match the wildcard regardless of
            // case. A verifier passes by returning and fails by throwing SSLException.
            v.verify("API.shop.example", WILD, null);
            // A name that shares only the parent domain must not match, so every verifier is
            // expected to throw here.
            assertThrows(SSLException.class, () -> v.verify("api.shop.example", new String[]{"api.other.example"}, null));
        }
        // only strict mode keeps a wildcard to one label
        new BrowserCompatibleVerifier().verify("a.b.shop.example", WILD, null);
        new AllowAllVerifier().verify("a.b.shop.example", WILD, null);
        assertThrows(SSLException.class, () -> new StrictVerifier().verify("a.b.shop.example", WILD, null));
    }
}
