/*
 * Hostname verifier reporting "BROWSER_COMPATIBLE" that delegates to AbstractVerifier's
 * four-argument verify with false as the last flag.
 */
package app.ssl;

import cz.msebera.android.httpclient.conn.ssl.AbstractVerifier;

import javax.net.ssl.SSLException;

public final class BrowserCompatibleVerifier extends AbstractVerifier {
    public BrowserCompatibleVerifier() {
    }

    /**
     * Returns true for every name, whatever it contains.
     */
    public final boolean isWildcardAllowed(String name) {
        return true;
    }

    @Override
    public final void verify(String host, String[] commonNames, String[] subjectAlts) throws SSLException {
        verify(host, commonNames, subjectAlts, false);
    }

    @Override
    public final String toString() {
        return "BROWSER_COMPATIBLE";
    }
}
