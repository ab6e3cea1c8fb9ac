package com.tormerio.chargingreport.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.widget.Toast;

import com.tormerio.app.framework.HSApplication;

import java.util.Locale;

/**
 * Lock and screen state, duration text and toasts for the charging report.
 */
public final class KeyguardUtils {

    /**
     * @param secureOnly when true, only a secure (PIN, pattern, password) lock counts.
     */
    public static boolean isKeyguardLocked(Context context, boolean secureOnly) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked() && (!secureOnly || keyguardManager.isKeyguardSecure());
    }

    public static boolean isLocked() {
        return isKeyguardLocked(HSApplication.getAppContext(), false);
    }

    public static boolean isScreenOn() {
        return ((PowerManager) HSApplication.getAppContext().getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * 8100000 ms gives "2h 15m", 2700000 ms gives "45m", under a minute gives "0m".
     */
    public static String formatDuration(long millis) {
        long minutes = millis / 60000L;
        return minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m";
    }

    public static void showToast(int stringRes) {
        Toast.makeText(HSApplication.getAppContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
