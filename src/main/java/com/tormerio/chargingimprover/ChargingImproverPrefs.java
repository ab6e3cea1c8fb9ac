/*
 * Keeps the improver's counters and flags in the default PreferenceStore. ChargingImproverManager
 * reads the enabled and show flags before launching the alert, and the click listeners update
 * them.
 */
package com.tormerio.chargingimprover;

import com.tormerio.commons.utils.PreferenceStore;

public final class ChargingImproverPrefs {

    /**
     * Compares the integer percent of clicks per show with the callback's minimum, or 15 without a
     * callback. With the defaults, 1 * 100 / 3 = 33, so it passes.
     */
    public static boolean isClickRateReached() {
        return (getClickCount() * 100 / getShowCount()) >= (ChargingImproverManager.getInstance().callback != null ? ChargingImproverManager.getInstance().callback.getMinPercent() : 15);
    }

    static int getShowCount() {
        return PreferenceStore.getDefault().getInt("PREF_KEY_CHARGING_SHOW_COUNT", 3);
    }

    public static void incrementClickCount() {
        PreferenceStore.getDefault().putInt("PREF_KEY_CHARGING_IMPROVE_CLICK_COUNT", getClickCount() + 1);
    }

    private static int getClickCount() {
        return PreferenceStore.getDefault().getInt("PREF_KEY_CHARGING_IMPROVE_CLICK_COUNT", 1);
    }

    public static void setShowFlag(boolean show) {
        PreferenceStore.getDefault().putBoolean("PREF_KEY_CHARGING_SHOW_FLAG", show);
    }

    public static boolean isEnabled() {
        return PreferenceStore.getDefault().getBoolean("PREF_KEY_CHARGING_IMPROVER_ENABLED", true);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceStore.getDefault().putBoolean("PREF_KEY_CHARGING_IMPROVER_ENABLED", enabled);
    }
}
