/*
 * Lookup helpers that never throw on a null map or a wrong type: each returns the caller's
 * default, or an empty map, instead.
 */
package net.vallara.ads.loader.config;

import java.util.Collections;
import java.util.Map;

/**
 * Typed reads from a config map, with the caller's default for a missing or mistyped value.
 */
public final class ConfigValues {
    public static int getInt(Map<String, Object> map, String key, int defValue) {
        Object value = map == null ? null : map.get(key);
        // Any Number counts and is truncated by intValue, so 2.9 reads as 2.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static boolean getBoolean(Map<String, Object> map, String key, boolean defValue) {
        Object value = map == null ? null : map.get(key);
        // Only a real Boolean counts; the string "true" yields the default.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }
}
