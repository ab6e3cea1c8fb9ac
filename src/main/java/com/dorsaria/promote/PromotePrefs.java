/*
 * Creates on first use, then caches, the HSPreferenceHelper for "panel_main_default", where
 * promotion status and show counts are stored under per-target keys.
 */
package com.dorsaria.promote;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSPreferenceHelper;

public final class PromotePrefs {

    static HSPreferenceHelper prefs;

    public static HSPreferenceHelper getPrefs() {
        if (prefs == null) {
            prefs = HSPreferenceHelper.create(HSApplication.getAppContext(), "panel_main_default");
        }
        return prefs;
    }
}
