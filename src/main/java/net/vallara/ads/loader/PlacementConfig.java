/*
 * Parses one placement's entry of the ads config map into read-only fields. create rejects a null
 * or empty map; otherwise the private constructor reads each key through ConfigValues and falls
 * back to a default when a key is missing or has the wrong type. Nested maps (preload, retry,
 * preemption, fallback, mediation, trimOptions) come back empty rather than null when absent, so
 * every nested object is built with its own defaults. The vendors list goes to StrategyConfig. An
 * unknown preload strategy makes Trigger.Type.valueOf throw, and create turns that into a null
 * result.
 */
package net.vallara.ads.loader;

import net.vallara.ads.loader.config.ConfigValues;
import net.vallara.ads.loader.config.PreemptionConfig;
import net.vallara.ads.loader.config.RetryConfig;
import net.vallara.ads.loader.config.StrategyConfig;

import java.util.Locale;
import java.util.Map;

/**
 * One placement's config: when its pool is filled (preload), from which vendors (vendors) and
 * with which load rules.
 */
public final class PlacementConfig {
    public final String placementName;
    public final String source;
    /**
     * Defaults to true, unlike the other flags, so a placement is on unless the config turns it
     * off.
     */
    private final boolean enabled;
    /** Null when the placement loads only on request. */
    public final Trigger trigger;
    /**
     * Built from the "vendors" list; loadConfig below holds the "retry" settings.
     */
    public final StrategyConfig sourceConfig;
    public final RetryConfig loadConfig;
    public final PreemptionConfig preemptionConfig;
    public final boolean wifiOnly;
    public final boolean dedupe;
    public final boolean removeDuplicates;
    public final boolean filterInstalled;
    public final boolean keepBest;
    public final boolean initiativePreload;
    public final Switch fallback;
    public final Mediation mediation;
    public final TrimOptions trimOptions;

    public static final class Trigger {
        public enum Type { SESSION, APP, INITIATIVE }

        public final Type type;
        /**
         * Read from preload.count, and 1 when absent.
         */
        public final int count;

        Trigger(Type type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    public static final class Switch {
        public final boolean enabled;

        Switch(Map<String, Object> map) {
            enabled = ConfigValues.getBoolean(map, "enabled", false);
        }
    }

    public static final class Mediation {
        public final boolean enabled;
        public final long timeoutMillis;

        Mediation(Map<String, Object> map) {
            enabled = ConfigValues.getBoolean(map, "enabled", false);
            // Read as an int and widened to long; 5000 when the key is missing or not a number.
            timeoutMillis = ConfigValues.getInt(map, "timeoutMillis", 5000);
        }
    }

    public static final class TrimOptions {
        public final boolean trimHead;
        public final boolean trimTail;

        TrimOptions(Map<String, Object> map) {
            trimHead = ConfigValues.getBoolean(map, "trimHead", false);
            trimTail = ConfigValues.getBoolean(map, "trimTail", false);
        }
    }

    private PlacementConfig(String source, String name, Map<String, Object> map) {
        this.source = source;
        this.placementName = name;
        enabled = ConfigValues.getBoolean(map, "enabled", true);
        Map<String, Object> preload = ConfigValues.getMap(map, "preload");
        Object strategy = preload.get("strategy");
        // Upper-casing with Locale.ENGLISH keeps the match independent of the device locale:
        // "session" becomes SESSION, while "foo" makes valueOf throw IllegalArgumentException.
        trigger = strategy == null ? null : new Trigger(Trigger.Type.valueOf(String.valueOf(strategy).toUpperCase(Locale.ENGLISH)),
                ConfigValues.getInt(preload, "count", 1));
        sourceConfig = new StrategyConfig(name, map.get("vendors"));
        loadConfig = new RetryConfig(ConfigValues.getMap(map, "retry"));
        preemptionConfig = new PreemptionConfig(ConfigValues.getMap(map, "preemption"));
        wifiOnly = ConfigValues.getBoolean(map, "wifiOnly", false);
        dedupe = ConfigValues.getBoolean(map, "dedupe", false);
        removeDuplicates = ConfigValues.getBoolean(map, "removeDuplicates", false);
        filterInstalled = ConfigValues.getBoolean(map, "filterInstalled", false);
        keepBest = ConfigValues.getBoolean(map, "keepBest", false);
        initiativePreload = ConfigValues.getBoolean(map, "initiativePreload", false);
        fallback = new Switch(ConfigValues.getMap(map, "fallback"));
        mediation = new Mediation(ConfigValues.getMap(map, "mediation"));
        trimOptions = new TrimOptions(ConfigValues.getMap(map, "trimOptions"));
    }

    /**
     * Null for a placement the config doesn't describe, or whose preload strategy is unknown.
     */
    public static PlacementConfig create(String source, String name, Map<String, Object> map) {
        // An absent or empty entry means the config doesn't describe this placement.
        if (map == null || map.isEmpty()) {
            return null;
        }
        try {
            return new PlacementConfig(source, name, map);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Screen on and off start and stop the loading of session and app placements.
     */
    public boolean hasScreenTrigger() {
        // True for SESSION and APP; false for INITIATIVE or when there is no trigger.
        return trigger != null && trigger.type != Trigger.Type.INITIATIVE;
    }

    public boolean hasSessionTrigger() {
        return trigger != null && trigger.type == Trigger.Type.SESSION;
    }
}
