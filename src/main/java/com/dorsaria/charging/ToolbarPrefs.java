/*
 * Stores user switches for the notification toolbar and the call reminder in the default
 * PreferenceStore, plus a flag set once the toolbar toggle has been touched.
 */
package com.dorsaria.charging;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.PreferenceStore;

public final class ToolbarPrefs {
    private static final String PREF_KEY_NOTIFICATION_TOOLBAR_ENABLED = "PREF_KEY_NOTIFICATION_TOOLBAR_ENABLED";
    private static final String PREF_KEY_NOTIFICATION_TOOLBAR_TOGGLE_TOUCHED = "PREF_KEY_NOTIFICATION_TOOLBAR_TOGGLE_TOUCHED";
    private static final String PREFS_KEY_CALL_REMINDER_ENABLED = "PREFS_KEY_CALL_REMINDER_ENABLED";

    public static void setToolbarEnabled(boolean enable) {
        PreferenceStore.getDefault().putBoolean(PREF_KEY_NOTIFICATION_TOOLBAR_ENABLED, enable);
    }

    public static boolean isToolbarEnabled() {
        // Reads as off until setToolbarEnabled has stored a value.
        return PreferenceStore.getDefault().getBoolean(PREF_KEY_NOTIFICATION_TOOLBAR_ENABLED, false);
    }

    public static void markToolbarToggleTouched() {
        PreferenceStore.getDefault().putBoolean(PREF_KEY_NOTIFICATION_TOOLBAR_TOGGLE_TOUCHED, true);
    }


    public static void setCallReminderEnabled(boolean enable) {
        PreferenceStore.getDefault().putBoolean(PREFS_KEY_CALL_REMINDER_ENABLED, enable);
    }

    public static boolean isCallReminderEnabled() {
        // Until the user sets a value, the remote config DefaultSwitch decides, and it reads as
        // false when absent.
        return PreferenceStore.getDefault().getBoolean(PREFS_KEY_CALL_REMINDER_ENABLED, ConfigManager.getBoolean(false, "Application", "CallReminder", "DefaultSwitch"));
    }
}
