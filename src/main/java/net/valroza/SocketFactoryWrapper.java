/*
 * Adapts a SocketFactory to the SchemeSocketFactory interface by forwarding each call to the
 * wrapped delegate. Socket creation ignores the given parameters. Connecting unpacks the address
 * objects into the host name, port, local address and local port the delegate takes.
 */
package net.valroza;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.conn.scheme.SchemeSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.SocketFactory;

/** Socket factory wrapper between a {@link SocketFactory} and a {@link SchemeSocketFactory}. */
public class SocketFactoryWrapper implements SchemeSocketFactory {

    public final SocketFactory delegate;

    public SocketFactoryWrapper(SocketFactory delegate) {
        this.delegate = delegate;
    }

    /** {@inheritDoc} */
    @Override
    public final Socket createSocket(final HttpParams context) throws IOException {
        return delegate.createSocket();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSecure(Socket sock) {
        return delegate.isSecure(sock);
    }

    /** {@inheritDoc} */
    @Override
    public final Socket connectSocket(
            Socket sock,
            InetSocketAddress remoteHost,
            InetSocketAddress localAddress,
            HttpParams context) throws IOException {
        // getHostName may perform a reverse lookup when the address was built from a bare IP.
        String host = remoteHost.getHostName();
        int port = remoteHost.getPort();

        InetAddress localAddr = null;
        // With no local address, null and port 0 are passed on.
        int localPort = 0;
        if (localAddress != null) {
            localAddr = localAddress.getAddress();
            localPort = localAddress.getPort();
        }

        return delegate.connectSocket(sock, host, port, localAddr, localPort, context);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        // A wrapper equals another wrapper with an equal delegate, and also any object its
        // delegate equals, such as the bare delegate.
        if (other instanceof SocketFactoryWrapper) {
            return delegate.equals(((SocketFactoryWrapper) other).delegate);
        } else {
            return delegate.equals(other);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        // Uses the delegate's hash, which is consistent with both cases of equals.
        return delegate.hashCode();
    }
}
