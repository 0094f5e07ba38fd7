/*
 * String constants naming Event types, grouped into shop server app calls, the push-settings sync
 * and web view actions. Each value is equal to its field name, so a type read from an Event can be
 * matched with equals against these constants.
 */
package app.event;

/**
 * Types of the Event objects posted on the EventBus.
 */
public final class EventType {

    // shop server: app save / app info
    public static final String API_APP_SAVE_SUCCESS = "API_APP_SAVE_SUCCESS";
    public static final String API_APP_SAVE_FAIL = "API_APP_SAVE_FAIL";
    public static final String API_APP_SAVE_FINISH = "API_APP_SAVE_FINISH";
    public static final String API_APP_GET_SUCCESS = "API_APP_GET_SUCCESS";
    public static final String API_APP_GET_FAIL = "API_APP_GET_FAIL";

    // push settings (PMS setConfig)
    public static final String SET_CONFIG_PMS = "SET_CONFIG_PMS";
    public static final String SET_CONFIG_PMS_SUCCESS = "SET_CONFIG_PMS_SUCCESS";
    public static final String SET_CONFIG_PMS_FAIL = "SET_CONFIG_PMS_FAIL";

    // web view
    public static final String TYPE_WEB_LOAD_URL = "TYPE_WEB_LOAD_URL";
    public static final String TYPE_WEB_TAB_CLICK = "TYPE_WEB_TAB_CLICK";
    public static final String TYPE_WEB_PAGE_FINISH = "TYPE_WEB_PAGE_FINISH";
    public static final String TYPE_WEB_SCROLL = "TYPE_WEB_SCROLL";

    /**
     * No instances; only the constants are used.
     */
    private EventType() {
    }
}
