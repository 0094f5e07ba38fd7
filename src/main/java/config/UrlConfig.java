/*
 * Static addresses and paths for the shop server and web site, plus the store id.
 */
package config;

/**
 * Shop server and web site addresses. Hosts are placeholders; the API host is read from the system
 * property "shop.api_url" (when this class loads), so a run can point it at a local server.
 */
public final class UrlConfig {

    /**
     * The property is read once, when the class initializes. Setting it later in the run has no
     * effect.
     */
    public static final String apiHost = System.getProperty("shop.api_url", "https://api.shop.example");

    /** Store id sent as stId. */
    public static final String storeId = "1";

    /** Home page path on the web site ("https://www.shop.example" + homePath). */
    public static final String homePath = "/main";

    /** Push-choices save endpoint on the API host. */
    public static final String pushConfigPath = "/api/app/push-config";

    /** Payment hosts: leaving them by back press restarts at the home page. */
    public static final String paymentHostOne = "pay.shop.example";
    /**
     * These two hosts are matched against plain host names, with no scheme or path.
     */
    public static final String paymentHostTwo = "pg.shop.example";

    private UrlConfig() {
    }
}
