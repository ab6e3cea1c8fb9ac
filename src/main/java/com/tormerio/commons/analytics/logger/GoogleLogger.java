/*
 * Sends Google Analytics events through one lazily created tracker. The private constructor
 * decides once whether tracking is active. It leaves the tracker null when the analytics classes
 * cannot be loaded, when no track ID is configured, or when the user falls outside the configured
 * sample. With a null tracker, logEvent does nothing. Otherwise each logEvent call builds an event
 * hit from its arguments and sends it, and logs a summary when HSLog reports debugging.
 */
package com.tormerio.commons.analytics.logger;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLog;

import java.util.Map;

public class GoogleLogger {

    private static GoogleLogger instance;
    /**
     * Synchronized so the constructor, which reads config and may create the tracker, runs once
     * even when several first callers arrive together.
     */
    public static synchronized GoogleLogger getInstance() {
        if (instance == null) {
            instance = new GoogleLogger();
        }
        return instance;
    }
    private Tracker tracker;
    private GoogleLogger() {
        try {
            // Probes for the library class before touching any analytics API, so an app without
            // the library returns here with a null tracker.
            Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
        } catch (ClassNotFoundException e) {
            HSLog.d("Google analytics library not found");
            return;
        }

        String key = HSConfig.getString("libCommons", "Analytics", "GoogleTrackId");
        if (TextUtils.isEmpty(key)) {
            HSLog.e("Google key is empty");
            return;
        }
        int usertoken = HSConfig.getTestUserToken();
        int usertokenConfig = HSConfig.optInteger(0, "libCommons", "Analytics", "GooglePercentage");
        // The user is tracked only when their test token is at most the configured percentage,
        // which defaults to 0. Example: token 37 with GooglePercentage 50 is tracked, but with the
        // setting absent it is not.
        if (usertoken > usertokenConfig) {
            if (HSLog.isDebugging()) {
                HSLog.d("Google analytics usertoken is not choosen");
            }
            return;
        }
        Context context = HSApplication.getContext();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // Hits are batched locally and sent every 120 seconds.
        analytics.setLocalDispatchPeriod(120);
        tracker = analytics.newTracker(key);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public void logEvent(String screenName, String category, String action, String label, Long value,
                         Map<Integer, String> dimensions, Map<Integer, Float> metrics) {
        if (tracker == null) {
            return;
        }
        if (!TextUtils.isEmpty(screenName)) {
            // A screen name set on the tracker also applies to later hits, so an event passed an
            // empty screen name reuses the last one set.
            tracker.setScreenName(screenName);
        }
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action);
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }
        if (value != null) {
            builder.setValue(value);
        }
        // Keys are custom dimension indexes. A null or empty map adds nothing; the metrics map
        // below works the same way.
        if (dimensions != null && dimensions.size() != 0) {
            for (Map.Entry<Integer, String> dimension : dimensions.entrySet()) {
                builder.setCustomDimension(dimension.getKey(), dimension.getValue());
            }
        }
        if (metrics != null && metrics.size() != 0) {
            for (Map.Entry<Integer, Float> metric : metrics.entrySet()) {
                builder.setCustomMetric(metric.getKey(), metric.getValue());
            }
        }
        tracker.send(builder.build());

        // The summary is assembled only when debugging is on, so normal runs skip the string
        // building.
        if (HSLog.isDebugging()) {
            String appInfo = "Send Google Analytics event:\n--------------";
            appInfo += "\nScreenName: " + screenName;
            appInfo += "\ncategory: " + category;
            appInfo += "\naction: " + action;
            if (!TextUtils.isEmpty(label)) {
                appInfo += "\nlabel: " + label;
            }
            if (value != null) {
                appInfo += "\nvalue: " + value;
            }
            if (dimensions != null && dimensions.size() != 0) {
                appInfo += "\ndimensions: " + dimensions;
            }
            if (metrics != null && metrics.size() != 0) {
                appInfo += "\nmetrics: " + metrics;
            }
            appInfo += "\n--------------";
            HSLog.d(appInfo);
        }
    }
}
