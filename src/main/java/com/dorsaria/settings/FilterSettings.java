package com.dorsaria.settings;

/**
 * The lock screen's notification filter. Each lock screen starts from an empty filter, so reset()
 * clears the apps whose notifications the last one held back.
 */
public final class FilterSettings {
    private static final java.util.Set<String> filteredApps = new java.util.HashSet<String>();

    public static void reset() {
        filteredApps.clear();
    }
}
