package com.daldalio.common.util.gson;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's common library: Gson to and from JSON that answers null instead of
 * throwing (outside code no registry serves; see README).
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    /**
     * The object's JSON; null when Gson cannot serialise it.
     */
    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException | StackOverflowError e) {
            return null;
        }
    }

    /**
     * The parsed object; null for null or bad JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
