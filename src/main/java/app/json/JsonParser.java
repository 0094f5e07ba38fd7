/*
 * Thin Gson wrapper that maps a JSON string onto a given class.
 */
package app.json;

import com.google.gson.Gson;

/**
 * Reads a JSON text into an object whose fields have the JSON's names.
 */
public final class JsonParser {

    /**
     * One Gson is reused for every call.
     */
    private final Gson gson = new Gson();

    public <T> T fromJson(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }
}
