package com.velleto.api;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class BaseModel implements Serializable {
    private static final Gson gson = new Gson();

    /**
     * Builds a model from one parsed JSON object of a response, nested lists and objects included.
     */
    public static <T> T fromMap(Map<String, Object> map, Class<T> cls) {
        return gson.fromJson(gson.toJsonTree(map), cls);
    }
}
