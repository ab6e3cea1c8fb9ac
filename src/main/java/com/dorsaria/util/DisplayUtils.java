package com.dorsaria.util;

import android.content.res.Configuration;

import com.dorsaria.charging.ToolbarPrefs;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Preferences;

/**
 * Display checks for the guides and settings screens.
 */
public final class DisplayUtils {

    /** Large and extra-large screens get the settings layouts without a toolbar. */
    public static boolean isLargeScreen() {
        int size = HSApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The enable buttons of the guides shine only when the ShowBladeFlash config is on. */
    public static boolean shouldShowRevealHint() {
        return ConfigManager.getBoolean(false, "Application", "FeaturesGuide", "ShowBladeFlash");
    }

    /**
     * The outside-app screen-flash guide shows only while screen flash is off, and at most once
     * per CrossAlertShowInterval hours.
     */
    public static boolean shouldShowOutsideGuide() {
        long lastShowTime = Preferences.getDefault().getLong("screen_flash_outside_guide_last_show_time", 0);
        return !ToolbarPrefs.isCallReminderEnabled()
                && System.currentTimeMillis() - lastShowTime >= ConfigManager.getInteger(0, "Application", "CrossColorPhoneAlert", "CrossAlertShowInterval") * 3600000L;
    }
}
