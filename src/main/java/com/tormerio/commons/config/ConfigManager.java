package com.tormerio.commons.config;

import com.tormerio.commons.utils.HSMapUtils;

import java.util.List;
import java.util.Map;

/** The app config (HSConfig's store) with a default for each lookup. */
public final class ConfigManager {

    public static boolean getBoolean(boolean defVal, String... keys) {
        return HSConfig.optBoolean(defVal, keys);
    }

    public static int getInt(int defVal, String... keys) {
        return HSConfig.optInteger(defVal, keys);
    }

    public static int getInteger(int defVal, String... keys) {
        return getInt(defVal, keys);
    }

    public static String getString(String defVal, String... keys) {
        return HSConfig.optString(defVal, keys);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String... keys) {
        return (List<T>) HSConfig.getList(keys);
    }

    /** The map at the key path; empty where there is none. */
    public static Map<String, ?> getMap(String... keys) {
        return HSMapUtils.getMap(HSConfig.getConfigMap(), keys);
    }
}
