package net.vallara.ads.base;

import java.util.List;
import java.util.Map;

/**
 * One ad unit of a vendor in a placement's config: the vendor, its ad unit ids, cpm, size and how
 * long a loaded ad stays valid.
 */
public class AcbPlacement {
    public final String placementName;
    public final Vendor vendor;
    public final String[] placementIds;
    public final float cpm;
    public final boolean bidEnabled;
    private final Size size;
    /** Lifetime of a loaded ad in seconds; 0 until the config or the adapter sets it. */
    public int expireSeconds;

    public static final class Vendor {
        public final String name;

        Vendor(String name) {
            this.name = name;
        }
    }

    public static final class Size {
        public final int width;
        public final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public AcbPlacement(String placementName, String vendorName, Map<String, Object> unit) {
        this.placementName = placementName;
        this.vendor = new Vendor(vendorName);
        List<?> ids = unit.get("ids") instanceof List ? (List<?>) unit.get("ids") : null;
        placementIds = new String[ids == null ? 0 : ids.size()];
        for (int i = 0; i < placementIds.length; i++) {
            placementIds[i] = String.valueOf(ids.get(i));
        }
        cpm = number(unit.get("cpm")).floatValue();
        bidEnabled = Boolean.TRUE.equals(unit.get("bid"));
        size = new Size(number(unit.get("width")).intValue(), number(unit.get("height")).intValue());
        expireSeconds = number(unit.get("expireTime")).intValue();
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : 0;
    }

    public String getName() {
        return vendor.name;
    }

    public Size getSize() {
        return size;
    }

    /**
     * The adapter's defaults, used where the config is silent: ad lifetime in seconds, load timeout
     * in seconds and cache size (a negative value means none).
     */
    public void setLoadDefaults(int expireSeconds, int loadTimeoutSeconds, int cacheSize) {
        if (this.expireSeconds <= 0) {
            this.expireSeconds = expireSeconds;
        }
    }
}
