package app.ssl;

import cz.msebera.android.httpclient.conn.ssl.AbstractVerifier;

import javax.net.ssl.SSLException;

public final class StrictVerifier extends AbstractVerifier {
    public StrictVerifier() {
    }


    @Override
    public final void verify(String host, String[] commonNames, String[] subjectAlts) throws SSLException {
        // The only mode that passes true as the last flag to verify.
        this.verify(host, commonNames, subjectAlts, true);
    }


    @Override
    public final String toString() {
        return "STRICT";
    }
}
