package config;

/**
 * App secret (placeholder; the real value is not part of this tree).
 */
public final class AppSecrets {

    public static final String value = "APP_SECRET_PLACEHOLDER";

    private AppSecrets() {
    }
}
