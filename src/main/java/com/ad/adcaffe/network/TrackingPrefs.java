/*
 * Lazily creates one process-wide holder for the "track" SharedPreferences file and its editor,
 * stored in static fields for package code to use. Both init and getInstance are synchronized, so
 * the first caller creates the instance exactly once and later contexts are ignored.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * TrackingPrefs class
 */
public final class TrackingPrefs {

    static SharedPreferences.Editor editor;
    static SharedPreferences prefs;
    private static TrackingPrefs instance;

    /**
     * TrackingPrefs constructor
     */
    private TrackingPrefs(Context context) {
        prefs = context.getSharedPreferences("track", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * init
     */
    public static synchronized void init(Context context) {
        if (null == instance) {
            instance = new TrackingPrefs(context);
        }
    }

    /**
     * get instance
     */
    public static synchronized TrackingPrefs getInstance(Context context) {
        if (null == instance) {
            init(context.getApplicationContext());
        }
        return instance;
    }
}
