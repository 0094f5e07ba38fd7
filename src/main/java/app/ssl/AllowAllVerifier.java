/*
 * Hostname verifier reporting "ALLOW_ALL" that delegates to AbstractVerifier's four-argument
 * verify with false as the last flag, the same call BrowserCompatibleVerifier makes.
 */
package app.ssl;

import cz.msebera.android.httpclient.conn.ssl.AbstractVerifier;

import javax.net.ssl.SSLException;

public final class AllowAllVerifier extends AbstractVerifier {
    public AllowAllVerifier() {}

    @Override
    public final void verify(String host, String[] commonNames, String[] subjectAlts) throws SSLException {
        verify(host, commonNames, subjectAlts, false);
    }

    @Override
    public final String toString() {
        return "ALLOW_ALL";
    }
}
