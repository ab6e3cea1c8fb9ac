package net.vallara.ads.common.utils;

import android.content.Context;

/**
 * Application context of the ads library, set by AcbSettings.init.
 */
public final class AcbContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
