/*
 * Stores the scan-canceled flag as a boolean under PREF_SCAN_CANCELED in the CLEAN_PREFS store.
 */
package com.dorsaria.cpucooler.settings;

import com.selvivo.util.PrefsHelper;

public final class ScanPreferences {
    public static void setScanCanceled(final boolean canceled) {
        PrefsHelper.get("CLEAN_PREFS").putBoolean("PREF_SCAN_CANCELED", canceled);
    }
}
