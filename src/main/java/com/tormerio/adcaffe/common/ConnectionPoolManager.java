/*
 * Keeps two separate ConnectionPools, one handed out for ad fetching and one for tracking, behind
 * a lazily created shared instance.
 */
package com.tormerio.adcaffe.common;

public class ConnectionPoolManager {

    private ConnectionPool adFetchPool;

    private ConnectionPool trackingPool;

    private static ConnectionPoolManager sharedInstance;

    /**
     * Synchronized so concurrent first calls create only one shared instance; the public
     * constructor still lets callers build independent managers.
     */
    public static synchronized ConnectionPoolManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ConnectionPoolManager();
        }
        return sharedInstance;
    }

    public ConnectionPoolManager() {
        adFetchPool = new ConnectionPool();
        trackingPool = new ConnectionPool();
    }

    public ConnectionPool getAdFetchConnectionPool() {
        return adFetchPool;
    }

    public ConnectionPool getTrackingConnectionPool() {
        return trackingPool;
    }
}
