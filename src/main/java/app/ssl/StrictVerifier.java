package app.ssl;

import javax.net.ssl.SSLException;

public final class StrictVerifier extends HostnameVerifierMode {
    public StrictVerifier() {
    }


    @Override
    public final void verify(String host, String[] commonNames, String[] subjectAlts) throws SSLException {
        // The only mode that passes true as the last flag to checkHost.
        this.checkHost(host, commonNames, subjectAlts, true);
    }


    @Override
    public final String toString() {
        return "STRICT";
    }
}
