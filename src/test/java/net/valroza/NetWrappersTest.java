package net.valroza;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Process;
import app.thread.BackgroundRunnable;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWrappersTest {
    @Test
    public void socketFactoryConnectsThroughItsDelegateAndRunnableRunsInBackground() throws Exception {
        PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();
        SocketFactoryWrapper wrapper = new SocketFactoryWrapper(plain);
        BasicHttpParams params = new BasicHttpParams();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket sock = wrapper.connectSocket(wrapper.createSocket(params),
                     new InetSocketAddress("127.0.0.1", server.getLocalPort()), null, params);
             Socket accepted = server.accept()) {
            sock.getOutputStream().write(7);
            assertEquals(7, accepted.getInputStream().read());
            assertFalse(wrapper.isSecure(sock));
        }
        assertTrue(wrapper.equals(plain) && wrapper.equals(new SocketFactoryWrapper(plain)));

        int[] priority = {0};
        new BackgroundRunnable(() -> priority[0] = Process.getThreadPriority(Process.myTid())).run();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
    }
}
