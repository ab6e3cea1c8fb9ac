package com.dorsaria;

import com.dorsaria.applist.AppListManager;
import com.dorsaria.manager.ScreenStateMonitor;

/** Start-up of the app's own monitors; refresh re-reads what comes from the config. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        ScreenStateMonitor.SingletonHolder.getInstance().start();
        refresh();
    }

    public static void refresh() {
        AppListManager.getInstance().load();
    }
}
