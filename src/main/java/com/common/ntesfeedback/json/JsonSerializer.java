/*
 * Lazily created shared wrapper around one Gson instance for turning objects into JSON and back.
 */
package com.common.ntesfeedback.json;

import com.google.gson.Gson;

public class JsonSerializer {
    private static JsonSerializer instance;
    private final Gson gson = new Gson();

    /**
     * synchronized so two first calls cannot create two instances.
     */
    public static synchronized JsonSerializer getInstance() {
        if (instance == null) {
            instance = new JsonSerializer();
        }
        return instance;
    }

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    public <T> T deserialize(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
