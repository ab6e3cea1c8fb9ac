package com.ad.adcaffe.network;

/**
 * How long cached bid replies stay valid.
 */
public final class CacheConfig {
    public static long expiryMillis = 30 * 60 * 1000L;
}
