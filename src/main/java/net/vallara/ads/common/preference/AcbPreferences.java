/*
 * Lazily wraps the private "acb_ads" shared preferences of the holder's context, so
 * AcbContextHolder must be set before the first getInstance. Missing keys read as 0, and putInt
 * writes asynchronously through apply.
 */
package net.vallara.ads.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.ads.common.utils.AcbContextHolder;

/**
 * Preferences of the ads library.
 */
public final class AcbPreferences {
    private static AcbPreferences instance;
    private final SharedPreferences prefs;

    private AcbPreferences(Context context) {
        prefs = context.getSharedPreferences("acb_ads", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized AcbPreferences getInstance() {
        if (instance == null) {
            instance = new AcbPreferences(AcbContextHolder.getContext());
        }
        return instance;
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
