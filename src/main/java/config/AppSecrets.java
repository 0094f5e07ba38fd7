/*
 * Holds the app secret as one string constant; the class is never instantiated.
 */
package config;

/**
 * App secret (a placeholder value).
 */
public final class AppSecrets {

    public static final String value = "APP_SECRET_PLACEHOLDER";

    private AppSecrets() {
    }
}
