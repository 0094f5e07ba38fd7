/*
 * Static address constants; the upload's base comes from UrlConfig, so changing the API host there
 * also moves this upload.
 */
package app.config;

import config.UrlConfig;

/**
 * Web site address and the shop API's push-messages upload.
 */
public final class AppConstants {

    /** Web site. */
    public static final String webUrl = "https://www.shop.example";

    /** Base URL of the push-messages upload: the API host (UrlConfig.apiHost, setting "shop.api_url"). */
    public static final String httpConfig = UrlConfig.apiHost;

    /** Path of the apps on the API host; the upload goes to pushApiUrl + "/" + appNo + "/push-messages". */
    public static final String pushApiUrl = "/api/apps";

    /**
     * No instances; all members are static constants.
     */
    private AppConstants() {
    }
}
