/*
 * Holds a Transport weakly, so ref.get() can return null once the client is collected.
 */
package net.renvanix;

import java.lang.ref.WeakReference;

import connection.Transport;

public final class ClientRef {
    public final WeakReference<Transport> ref;

    public ClientRef(Transport client) {
        this.ref = new WeakReference<>(client);
    }
}
