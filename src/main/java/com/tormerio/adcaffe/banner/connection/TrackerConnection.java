package com.tormerio.adcaffe.banner.connection;

import com.tormerio.adcaffe.common.Connection;

/**
 * The type Tracker connection.
 */
public class TrackerConnection extends Connection {
    /**
     * Instantiates a new Tracker connection.
     *
     * @param url the url
     */
    public TrackerConnection(String url) {
        // Each instance sends one GET request to the given tracker URL.
        super(new TrackerCoreConnection(url));
    }
}
