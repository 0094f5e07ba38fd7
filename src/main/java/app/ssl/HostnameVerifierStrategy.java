/*
 * HostnameVerifier plus a verify over a host and certificate names that may throw SSLException.
 */
package app.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

public interface HostnameVerifierStrategy extends HostnameVerifier {
    void verify(String host, String[] commonNames, String[] subjectAlts) throws SSLException;
}
