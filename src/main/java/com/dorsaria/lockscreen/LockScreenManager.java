package com.dorsaria.lockscreen;

import com.tormerio.charging.ChargingManager;

/**
 * Keeps the battery state that LockService decides on (charging screen or lock screen) current.
 */
public final class LockScreenManager {
    private static final LockScreenManager INSTANCE = new LockScreenManager();

    public static LockScreenManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        ChargingManager.getInstance().start();
    }

    /** Re-reads the battery before a screen event is handled. */
    public void refresh() {
        ChargingManager.getInstance().refresh();
    }
}
