package com.dorsaria.config;

import java.util.Map;

public final class TouchState {
    private static TouchState instance;
    public static String source = null;
    public static boolean debug;
    public static boolean ready = false;
    public static boolean enabled = false;
    public Map<String, Object> extras;
    public Map<String, Object> params;
    public int count;
    public String id;
    public String title;
    public String type;
    public String url;

    private TouchState() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards. Its
     * fields start as null, zero or false.
     */
    public static TouchState getInstance() {
        if (instance == null) {
            instance = new TouchState();
        }
        return instance;
    }
}
