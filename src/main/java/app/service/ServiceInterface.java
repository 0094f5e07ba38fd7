package app.service;

/**
 * Makes a new, empty object (AppLogger.createMap: the map a deserializer fills).
 */
public interface ServiceInterface {
    Object createMap();
}
