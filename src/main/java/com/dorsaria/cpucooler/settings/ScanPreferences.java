package com.dorsaria.cpucooler.settings;

import com.selvivo.util.k;

public final class ScanPreferences {
    /**
     * Writes the flag under key PREF_SCAN_CANCELED in the CLEAN_PREFS store.
     */
    public static void setScanCanceled(final boolean canceled) {
        k.a("CLEAN_PREFS").b("PREF_SCAN_CANCELED", canceled);
    }
}
