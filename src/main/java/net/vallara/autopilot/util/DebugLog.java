/*
 * Sends messages to Log.d only after enable has been called. The flag is static, so one call
 * switches logging on for the whole process.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.util.Log;

/** Autopilot's debug log, silent until enabled. */
public final class DebugLog {
    private static boolean enabled;
    private static Context context;

    private DebugLog() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
