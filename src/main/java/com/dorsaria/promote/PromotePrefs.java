package com.dorsaria.promote;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.f.i;

/**
 * The "panel_main_default" prefs file that holds promote status and show counts. It is opened on
 * first use.
 */
public final class PromotePrefs {

    static i prefs;

    public static i getPrefs() {
        if (prefs == null) {
            prefs = i.a(HSApplication.a(), "panel_main_default");
        }
        return prefs;
    }
}
