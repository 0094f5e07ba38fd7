package app.ssl;

import static org.junit.Assert.assertThrows;

import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;
import javax.net.ssl.SSLException;
import org.junit.Test;

public class HostnameVerifiersTest {
    static final String[] WILD = {"*.shop.example"}, KR = {"*.co.kr"};

    @Test
    public void verifiersAcceptMatchesAndWildcardsAndRejectMismatches() throws SSLException {
        for (X509HostnameVerifier v : new X509HostnameVerifier[]{new StrictVerifier(), new BrowserCompatibleVerifier(), new AllowAllVerifier()}) {
            v.verify("api.shop.example", new String[]{"other.example"}, new String[]{"api.shop.example"});
            v.verify("API.shop.example", WILD, null);
            assertThrows(SSLException.class, () -> v.verify("api.shop.example", new String[]{"api.other.example"}, null));
            assertThrows(SSLException.class, () -> v.verify("shop.example", WILD, null));
        }
        // outside strict mode a wildcard covers several labels and a country's second-level domain
        for (X509HostnameVerifier v : new X509HostnameVerifier[]{new BrowserCompatibleVerifier(), new AllowAllVerifier()}) {
            v.verify("a.b.shop.example", WILD, null);
            v.verify("shop.co.kr", KR, null);
        }
        assertThrows(SSLException.class, () -> new StrictVerifier().verify("a.b.shop.example", WILD, null));
        assertThrows(SSLException.class, () -> new StrictVerifier().verify("shop.co.kr", KR, null));
    }
}
