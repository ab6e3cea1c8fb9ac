/*
 * Reports the installer package as the app's market, plus the first such value seen, which is
 * stored in the default preferences and then kept. getMarketGroup maps a market name to
 * "GooglePlay" or "Other".
 */
package com.tormerio.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSPreferenceHelper;

/** The market (installer package) the app came from: now, and as first seen after install. */
public class HSMarketUtils {
    private static final String PREF_KEY_ORIGINAL_MARKET = "hs.app.market.ORIGINAL_MARKET";

    public static String getDefaultMarket() {
        Context context = HSApplication.getContext();
        // Null when the installer is unknown, as for a sideloaded install; it then becomes
        // "Unknown".
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return TextUtils.isEmpty(installer) ? "Unknown" : installer;
    }

    public static String getOriginalMarket() {
        HSPreferenceHelper prefs = HSPreferenceHelper.getDefault();
        // Only the first call records the value; later calls return it even if the installer has
        // changed since.
        if (!prefs.contains(PREF_KEY_ORIGINAL_MARKET)) {
            prefs.putString(PREF_KEY_ORIGINAL_MARKET, getDefaultMarket());
        }
        return prefs.getString(PREF_KEY_ORIGINAL_MARKET, "Unknown");
    }

    public static String getMarketGroup(String market) {
        // Comparing from the constant side means a null market gives "Other" rather than an
        // exception.
        return "com.android.vending".equals(market) ? "GooglePlay" : "Other";
    }
}
