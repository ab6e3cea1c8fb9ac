package com.tormerio.commons.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Typed values from nested maps (config sections) by key path. */
public final class HSMapUtils {

    /** The value at the key path, or null where a key is missing. */
    public static Object getValue(Map<String, ?> map, String... keys) {
        Object value = map;
        for (String key : keys) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /** The map at the key path; empty where there is none. */
    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(Map<String, ?> map, String... keys) {
        Object value = getValue(map, keys);
        return value instanceof Map ? (Map<String, ?>) value : Collections.<String, Object>emptyMap();
    }

    /** The list at the key path; empty where there is none. */
    public static List<?> getList(Map<String, ?> map, String... keys) {
        Object value = getValue(map, keys);
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    public static String optString(Map<String, ?> map, String defVal, String... keys) {
        Object value = getValue(map, keys);
        return value == null || value instanceof Map || value instanceof List ? defVal : value.toString();
    }

    public static boolean optBoolean(Map<String, ?> map, boolean defVal, String... keys) {
        Object value = getValue(map, keys);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defVal : Boolean.parseBoolean(value.toString().trim());
    }

    public static int optInteger(Map<String, ?> map, int defVal, String... keys) {
        Object value = getValue(map, keys);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defVal : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defVal;
        }
    }
}
