/* Stand-in for Google Analytics' Tracker (no analytics service here): hits go to the log. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * send only logs the hit with its id and screen name; the three enable switches are ignored.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " " + screenName + " " + hit);
    }
}
