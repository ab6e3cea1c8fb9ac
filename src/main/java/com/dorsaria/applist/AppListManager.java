package com.dorsaria.applist;

import com.tormerio.commons.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification-flash settings from the config's Application/NotificationReminder: whether it
 * is on, and the apps whose notifications make the flash blink.
 */
public final class AppListManager {
    private static final AppListManager INSTANCE = new AppListManager();

    public boolean enabled;
    public List<String> packageNames = new ArrayList<>();

    private AppListManager() {
    }

    public static AppListManager getInstance() {
        return INSTANCE;
    }

    public void load() {
        enabled = ConfigManager.getBoolean(true, "Application", "NotificationReminder", "Enable");
        packageNames = new ArrayList<String>(ConfigManager.<String>getList("Application", "NotificationReminder", "Apps"));
    }
}
