/*
 * One-method source of a configuration value, returned untyped as Object.
 */
package app.config;

/**
 * Supplies a configuration value.
 */
public interface ConfigProvider {
    Object getConfig();
}
