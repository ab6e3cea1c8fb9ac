package com.dorsaria.util;

import android.content.Context;
import android.content.Intent;

import com.dorsaria.lockscreen.LockService;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.PreferenceStore;

/**
 * The lock-screen switch and the guide counters, in the default PreferenceStore that
 * PanelUtils.runWithCountLimit counts in. Turning the lock screen on starts LockService; it stops
 * itself for good once the switch is off.
 */
public final class LockScreenPrefs {
    static final String KEY_LOCK_SCREEN_ENABLED = "lockScreenEnabled";

    public static boolean isLockScreenEnabled() {
        return PreferenceStore.getDefault().getBoolean(KEY_LOCK_SCREEN_ENABLED, false);
    }

    public static void setLockScreenEnabled(boolean enabled) {
        PreferenceStore.getDefault().putBoolean(KEY_LOCK_SCREEN_ENABLED, enabled);
        Context context = HSApplication.getAppContext();
        Intent service = new Intent(context, LockService.class);
        if (enabled) {
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }

    /** The enable guide is offered while the lock screen is off; LockService limits its shows. */
    public static boolean shouldShowEnableGuide() {
        return !isLockScreenEnabled();
    }

    public static void putInt(String key, int value) {
        PreferenceStore.getDefault().putInt(key, value);
    }
}
