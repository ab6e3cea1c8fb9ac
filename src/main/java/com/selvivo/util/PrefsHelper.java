/*
 * Opens a named preference file through HSPreferenceHelper, or the default file derived from the
 * context. Every factory creates a new helper on the application context.
 */
package com.selvivo.util;

import android.content.Context;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSPreferenceHelper;

/** A preference file by name ("CLEAN_PREFS", "prefs_default_main", ...), or the default store. */
public class PrefsHelper extends HSPreferenceHelper {

    public PrefsHelper(Context context) {
        // The file name comes from defaultFileName(context), which is called before the superclass
        // constructor runs.
        this(context, defaultFileName(context));
    }

    private PrefsHelper(Context context, String fileName) {
        super(context, fileName);
    }

    public static PrefsHelper get(String fileName) {
        return new PrefsHelper(HSApplication.getContext(), fileName);
    }

    /**
     * getInstance and getPrefs behave exactly like get.
     */
    public static PrefsHelper getInstance(String fileName) {
        return get(fileName);
    }

    public static PrefsHelper getPrefs(String fileName) {
        return get(fileName);
    }

    public static PrefsHelper getDefault() {
        return new PrefsHelper(HSApplication.getContext());
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
}
