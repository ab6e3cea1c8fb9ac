/*
 * Tokens map to start times in a concurrent map, and end removes its token, so each token is timed
 * once and a repeated or unknown token logs nothing.
 */
package net.vallara.ads.base.log;

import android.os.SystemClock;

import net.vallara.ads.common.utils.AcbLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Times library operations: begin gives a token, end logs how long it took.
 */
public final class AcbCacheStore {
    private static final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();
    private static int next;

    public static String begin(String name) {
        String token;
        // The counter makes tokens unique, so overlapping timings of the same name keep separate
        // start times.
        synchronized (AcbCacheStore.class) {
            token = name + "#" + (next++);
        }
        starts.put(token, SystemClock.elapsedRealtime());
        return token;
    }

    public static String begin(String event, String key, String value) {
        return begin(event + "/" + key + "=" + value);
    }

    public static void end(String token) {
        Long start = token == null ? null : starts.remove(token);
        // The entry is removed even when debug is off, so finished tokens do not stay in the map.
        if (start != null && AcbLog.isDebug()) {
            AcbLog.debug("AcbCacheStore", token + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
