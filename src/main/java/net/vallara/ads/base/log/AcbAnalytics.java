/*
 * Each method only writes a debug line through AcbLog, so nothing is emitted unless debug logging
 * is on; buildParams is the only one that returns data, a vendor and placement_name map meant as
 * logEvent's params.
 */
package net.vallara.ads.base.log;

import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.loader.PlacementConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad events of the library (load, fetch, discard, inventory), written to its log.
 */
public final class AcbAnalytics {
    public static void logEvent(String name, Map<String, String> params, int count) {
        AcbLog.debug("AcbAnalytics", name + " " + params + " x" + count);
    }

    public static void initPlacement(PlacementConfig config) {
        AcbLog.debug("AcbAnalytics", "placement " + config.placementName);
    }

    public static void updateInventory(PlacementConfig config, int size) {
        AcbLog.debug("AcbAnalytics", "inventory " + config.placementName + " = " + size);
    }

    public static Map<String, String> buildParams(AcbPlacement source) {
        Map<String, String> params = new HashMap<>();
        params.put("vendor", source.getName());
        params.put("placement_name", source.placementName);
        return params;
    }

    /**
     * Seconds with one decimal, as "1.5s".
     */
    public static String formatElapsedTime(long millis) {
        // Integer division truncates to tenths first: 1549 ms gives 15, then 1.5, printed as
        // "1.5s"; 99 ms gives "0.0s".
        return (millis / 100) / 10.0 + "s";
    }
}
