/*
 * Picks notification battery icons, chooses which recently used apps to list for cleaning, and
 * keeps clean-related flags in the "CLEAN_PREFS" preferences store. saveLastCleanTime and
 * wasBatteryUsedRecently share one timestamp key, and setShouldStartToLauncher and
 * consumeShouldStartToLauncher share one boolean key, so each pair must use the same store and key
 * to see each other's writes.
 */
package com.dorsaria.battery;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.device.common.HSAppUsageInfo;
import com.selvivo.util.PrefsHelper;
import com.dorsaria.charging.PanelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class BatteryCleanUtils {
    private static long lastCleanTime;

    static {
        BatteryCleanUtils.lastCleanTime = 0L;
    }

    /**
     * Bands are inclusive at the top: 30 and below is low, 31 to 60 half, 61 to 90 high, above 90
     * full. usedRecently only changes the icon in the two lower bands, so level 45 with
     * usedRecently gives the half-used icon, while level 75 ignores the flag.
     */
    public static int getLevelViewId(int level, final boolean usedRecently) {
        int iconId;
        if (level <= 30) {
            if (usedRecently) {
                iconId = R.drawable.notification_toolbar_battery_low_used;
            }
            else {
                iconId = R.drawable.notification_toolbar_battery_low;
            }
        }
        else if (level <= 60) {
            if (usedRecently) {
                iconId = R.drawable.notification_toolbar_battery_half_used;
            }
            else {
                iconId = R.drawable.notification_toolbar_battery_half;
            }
        }
        else if (level <= 90) {
            iconId = R.drawable.notification_toolbar_battery_high;
        }
        else {
            iconId = R.drawable.notification_toolbar_battery_full;
        }
        return iconId;
    }

    static List<String> getAppNamesToClean(final List<HSAppUsageInfo> list) {
        final int size = list.size();
        final Random random = new Random();
        int minCount;
        if (PanelUtils.isNewVersion()) {
            minCount = 3;
        }
        else {
            minCount = ConfigManager.getInt(3, new String[] { "Application", "ChargingImprover", "CleanAppsMinCount" });
        }
        int max;
        if (PanelUtils.isNewVersion()) {
            max = 10;
        }
        else {
            max = ConfigManager.getInt(10, new String[] { "Application", "ChargingImprover", "CleanAppsMaxCount" });
        }
        int count;
        // The bound passed to nextInt is kept at least 1 so the call never throws. With the
        // defaults 3 and 10 the count falls in 3..9, and when max is not above min it is exactly
        // min.
        final int randomCount = count = minCount + random.nextInt(Math.max(1, max - minCount));
        // The count is capped at the list size, so an empty list yields an empty result, and the
        // first entries are taken in the list's own order.
        if (size <= randomCount) {
            count = size;
        }
        final ArrayList<String> packageNames = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            packageNames.add(list.get(i).getPackageName());
        }
        return packageNames;
    }

    public static void saveLastCleanTime(final long time) {
        PrefsHelper.get("CLEAN_PREFS").putLong("PREF_KEY_BATTERY_LAST_CLEAN_TIME", time);
    }

    public static boolean wasBatteryUsedRecently() {
        final long savedTime = PrefsHelper.get("CLEAN_PREFS").getLong("PREF_KEY_BATTERY_LAST_CLEAN_TIME", -1L);
        // A missing timestamp reads as -1, which makes the difference huge and the answer false;
        // otherwise the answer is true within 300000 ms (five minutes) of the saved time.
        return System.currentTimeMillis() - savedTime < 300000L;
    }

    public static void setShouldStartToLauncher() {
        PrefsHelper.get("CLEAN_PREFS").putBoolean("PREF_KEY_SHOULD_START_TO_LAUNCHER", true);
    }

    public static boolean consumeShouldStartToLauncher() {
        // The flag defaults to true when never written and is then cleared, so each later true
        // needs a fresh setShouldStartToLauncher call.
        final boolean shouldStart = PrefsHelper.get("CLEAN_PREFS").getBoolean("PREF_KEY_SHOULD_START_TO_LAUNCHER", true);
        PrefsHelper.get("CLEAN_PREFS").putBoolean("PREF_KEY_SHOULD_START_TO_LAUNCHER", false);
        return shouldStart;
    }
}
