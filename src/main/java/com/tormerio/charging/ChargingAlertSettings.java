package com.tormerio.charging;

/**
 * The charging-alert switch (the smart-charging screen shown while charging), off until the user
 * accepts a guide, and the time the last guide was dismissed.
 */
public final class ChargingAlertSettings {
    static final String KEY_CHARGING_ALERT_ENABLED = "charging_alert_enabled";
    static final String KEY_GUIDE_DISMISSED_TIME = "charging_alert_guide_dismissed_time";

    public static boolean isEnabled() {
        return ChargingSettings.prefs().getBoolean(KEY_CHARGING_ALERT_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        ChargingSettings.prefs().edit().putBoolean(KEY_CHARGING_ALERT_ENABLED, enabled).apply();
    }

    public static long getGuideDismissedTime() {
        return ChargingSettings.prefs().getLong(KEY_GUIDE_DISMISSED_TIME, 0);
    }

    public static void onGuideDismissed() {
        ChargingSettings.prefs().edit().putLong(KEY_GUIDE_DISMISSED_TIME, System.currentTimeMillis()).apply();
    }
}
