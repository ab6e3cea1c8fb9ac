package net.vallara.ads.loader.config;

import java.util.Map;

/**
 * Further rounds after a round that left the placement short, and the wait before each (ms).
 */
public final class RetryConfig {
    public final int retryCount;
    public final int retryDelay;

    public RetryConfig(Map<String, Object> map) {
        retryCount = ConfigValues.getInt(map, "count", 0);
        retryDelay = ConfigValues.getInt(map, "delay", 1000);
    }
}
