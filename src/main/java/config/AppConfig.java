/*
 * Static values the app hands to other apps. The class cannot be instantiated.
 */
package config;

import android.content.Context;

/**
 * Values the app gives to other apps.
 */
public final class AppConfig {

    /**
     * The "source_application" of an Instagram story share: this app's package name.
     */
    public static String getSourceApplication(Context context) {
        return context.getPackageName();
    }

    private AppConfig() {
    }
}
