/*
 * Builds one VendorConfig per map in the placement's vendors list, in list order.
 */
package net.vallara.ads.loader.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The vendors a placement loads from, in config order.
 */
public final class StrategyConfig {
    public final List<VendorConfig> vendors = new ArrayList<>();

    public StrategyConfig(String placementName, Object list) {
        // A missing or non-list value is ignored, as are non-map entries, which leaves vendors
        // empty or shorter.
        if (list instanceof List) {
            for (Object vendor : (List<?>) list) {
                if (vendor instanceof Map) {
                    vendors.add(new VendorConfig(placementName, (Map<String, Object>) vendor));
                }
            }
        }
    }
}
