package net.vallara.ads.loader.config;

import java.util.Map;

/**
 * Loading for ads that beat the pool's best cpm: rounds, seconds between rounds and per round.
 */
public final class PreemptionConfig {
    public final boolean enabled;
    public final int maxRounds;
    public final int retryInterval;
    public final int timeout;

    public PreemptionConfig(Map<String, Object> map) {
        enabled = ConfigValues.getBoolean(map, "enabled", false);
        maxRounds = ConfigValues.getInt(map, "maxRounds", 1);
        retryInterval = ConfigValues.getInt(map, "retryInterval", 60);
        timeout = ConfigValues.getInt(map, "timeout", 30);
    }
}
