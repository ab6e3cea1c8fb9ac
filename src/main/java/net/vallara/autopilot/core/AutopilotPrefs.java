/*
 * Holds Autopilot's flags in the private "autopilot_prefs" file; get stays package-visible so
 * AutopilotProvider can store audience properties in the same file.
 */
package net.vallara.autopilot.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Autopilot's own preferences. */
public final class AutopilotPrefs {
    static final String FILE = "autopilot_prefs";
    private static final String KEY_DEFAULT_CONFIG_REQUESTED = "default_config_requested";

    private AutopilotPrefs() {
    }

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isDefaultConfigRequested(Context context) {
        return get(context).getBoolean(KEY_DEFAULT_CONFIG_REQUESTED, false);
    }

    /**
     * apply writes to disk later, but the in-memory preferences already answer true to the next
     * isDefaultConfigRequested.
     */
    public static void markDefaultConfigRequested(Context context) {
        get(context).edit().putBoolean(KEY_DEFAULT_CONFIG_REQUESTED, true).apply();
    }
}
