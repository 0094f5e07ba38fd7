/*
 * Gives callers a factory for fresh map objects, typed only as Object.
 */
package app.service;

/**
 * Makes a new, empty map (AppLogger.createMap).
 */
public interface ServiceInterface {
    Object createMap();
}
