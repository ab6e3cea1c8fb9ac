package net.vallara.ads.loader.config;

import net.vallara.ads.base.AcbPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One vendor of a placement: its ad units, best cpm first, and how many may load at once.
 */
public final class VendorConfig {
    public final int concurrency;
    public final List<AcbPlacement> adUnits = new ArrayList<>();

    VendorConfig(String placementName, Map<String, Object> map) {
        Object value = map.get("concurrency");
        concurrency = value instanceof Number ? Math.max(1, ((Number) value).intValue()) : 1;
        String name = String.valueOf(map.get("name"));
        if (map.get("adUnits") instanceof List) {
            for (Object unit : (List<?>) map.get("adUnits")) {
                if (unit instanceof Map) {
                    adUnits.add(new AcbPlacement(placementName, name, (Map<String, Object>) unit));
                }
            }
        }
    }
}
