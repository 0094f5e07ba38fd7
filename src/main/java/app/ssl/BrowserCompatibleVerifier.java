package app.ssl;

import javax.net.ssl.SSLException;

public final class BrowserCompatibleVerifier extends HostnameVerifierMode {
    public BrowserCompatibleVerifier() {
    }

    @Override
    public final boolean isWildcardAllowed(String name) {
        return true;
    }

    @Override
    public final void verify(String host, String[] commonNames, String[] subjectAlts) throws SSLException {
        // Non-strict check; StrictVerifier is the mode that passes true here.
        checkHost(host, commonNames, subjectAlts, false);
    }

    @Override
    public final String toString() {
        return "BROWSER_COMPATIBLE";
    }
}
