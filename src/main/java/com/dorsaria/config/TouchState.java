/*
 * Process-wide holder for touch and icon display settings. Static flags record the honeycomb
 * package, whether it is active, touch state and home-button behaviour, while one lazily created
 * instance carries the app-end alert map, icon show conditions, icon style and the ad title, body,
 * bubble and button texts.
 */
package com.dorsaria.config;

import java.util.Map;

public final class TouchState {
    private static TouchState instance;
    public static String honeyCombPackageName = null;
    public static boolean honeyCombActive;
    public static boolean touched = false;
    public static boolean showWhenClickHomeButton = false;
    public Map<String, Object> alertWhenAppEnd;
    public Map<String, Object> iconShowConditions;
    public Integer iconStyle;
    public String adTitle;
    public String adBody;
    public String bubble;
    public String buttonTitle;

    private TouchState() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call; its
     * fields start as null until assigned.
     */
    public static TouchState getInstance() {
        if (instance == null) {
            instance = new TouchState();
        }
        return instance;
    }
}
