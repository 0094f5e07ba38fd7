/*
 * Compile-time constants for the shop server's app-info request, mostly taken from UrlConfig so
 * the host and store id are set in one place.
 */
package app.config;

import config.UrlConfig;

/**
 * Shop server app-info call and the page that triggers the push-settings sync.
 */
public final class AppConfig {

    /** API host (UrlConfig.apiHost, setting "shop.api_url"). */
    public static final String apiHost = UrlConfig.apiHost;

    /** App-info endpoint on the API host. */
    public static final String apiUrl = "/api/app/info";

    /** Store id (UrlConfig.storeId). */
    public static final String stId = UrlConfig.storeId;

    /** A finished page whose URL contains this (the home page) starts the push-settings sync. */
    public static final String setConfigUrl = UrlConfig.homePath;

    public static final String defaultAppName = "Shop";

    /**
     * Private constructor: only the static constants are used.
     */
    private AppConfig() {
    }
}
