/*
 * Lazily created, synchronized holder for one shared WindowManager; PermissionGuideView fills it
 * on first use and every guide view reuses it.
 */
package com.dorsaria.promote;

import android.view.WindowManager;

public final class WindowManagerHolder {
    private static WindowManagerHolder INSTANCE;
    WindowManager windowManager;

    public static synchronized WindowManagerHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WindowManagerHolder();
        }
        return INSTANCE;
    }
}
