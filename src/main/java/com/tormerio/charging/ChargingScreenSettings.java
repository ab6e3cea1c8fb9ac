package com.tormerio.charging;

/**
 * Reads the charging-screen switch that ChargingSettings.setEnabled writes; on until the user
 * turns it off.
 */
public final class ChargingScreenSettings {
    public static boolean isEnabled() {
        return ChargingSettings.prefs().getBoolean(ChargingSettings.KEY_CHARGING_SCREEN_ENABLED, true);
    }
}
