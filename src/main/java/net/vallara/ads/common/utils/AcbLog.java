package net.vallara.ads.common.utils;

import android.util.Log;

/**
 * Log of the ads library. Debug and verbose output stays off unless debug is switched on.
 */
public final class AcbLog {
    private static final String TAG = "AcbAds";
    static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isVerbose() {
        return debug && Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void verbose(String msg) {
        if (isVerbose()) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * A misuse of the library: thrown while debugging, logged otherwise.
     */
    public static void debugError(String msg) {
        if (debug) {
            throw new AssertionError(msg);
        }
        error(msg);
    }
}
