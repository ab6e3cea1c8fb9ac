package com.bravoria.chargingad.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.SystemClock;

import com.bravoria.chargingad.ChargingScreenManager;

/**
 * Keyguard checks and a click debounce for the charging screen.
 */
public final class ChargingAdUtils {
    static final long CLICK_INTERVAL_MILLIS = 500;
    private static long lastClickTime;

    /** noKeyguard is the answer when the system has no keyguard service. */
    public static boolean isKeyguardLocked(Context context, boolean noKeyguard) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager == null ? noKeyguard : keyguardManager.isKeyguardLocked();
    }

    /** True when the keyguard has no PIN, pattern or password, so a window may dismiss it. */
    public static boolean canDismissKeyguard(Context context, boolean noKeyguard) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager == null ? noKeyguard : !keyguardManager.isKeyguardSecure();
    }

    /** True for a second click within half a second of the last one. */
    public static boolean isClickTooFast() {
        long now = SystemClock.elapsedRealtime();
        boolean tooFast = now - lastClickTime < CLICK_INTERVAL_MILLIS;
        lastClickTime = now;
        return tooFast;
    }

    /** An ad may show when the keyguard is off or the policy allows ads over it. */
    public static boolean shouldShowAd(Context context, boolean noKeyguard) {
        return !isKeyguardLocked(context, noKeyguard) || ChargingScreenManager.getInstance().isKeyguardAllowed();
    }
}
