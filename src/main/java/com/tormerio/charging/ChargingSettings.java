/*
 * Hands out the one preference file through prefs(), which ChargingAlertSettings and
 * ChargingScreenSettings also read. It keeps the charging-screen and charging-report switches, and
 * both read true until a false is written.
 */
package com.tormerio.charging;

import android.content.SharedPreferences;

import com.tormerio.app.framework.HSApplication;

/**
 * The user's charging switches, stored in one preference file. setEnabled writes the switch that
 * ChargingScreenSettings.isEnabled reads.
 */
public final class ChargingSettings {
    static final String PREFS_NAME = "charging_settings";
    static final String KEY_CHARGING_SCREEN_ENABLED = "charging_screen_enabled";
    static final String KEY_CHARGING_REPORT_ENABLED = "charging_report_enabled";

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return HSApplication.getAppContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_CHARGING_SCREEN_ENABLED, enabled).apply();
    }

    public static boolean isChargingReportEnabled() {
        return prefs().getBoolean(KEY_CHARGING_REPORT_ENABLED, true);
    }
}
