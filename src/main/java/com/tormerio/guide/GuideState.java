package com.tormerio.guide;

import com.tormerio.charging.ChargingAlertSettings;

/**
 * Holds the feature guides back for a day after the user dismissed the charging guide.
 */
public final class GuideState {
    static final long BLOCK_MILLIS = 24 * 3600 * 1000L;

    public static boolean isGuideBlocked() {
        return System.currentTimeMillis() - ChargingAlertSettings.getGuideDismissedTime() < BLOCK_MILLIS;
    }
}
