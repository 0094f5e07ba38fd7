/*
 * A compile-time switch that picks the production or the test payment servers.
 */
package config;

/**
 * Which payment servers the web site uses: the production ones (true) or the test ones.
 */
public final class ServerConfig {

    public static final boolean isProduction = true;

    private ServerConfig() {
    }
}
