package net.vallara.common.analytics;

import com.tormerio.app.analytics.HSAnalytics;

import java.util.Map;

/** The library's analytics, sent through the app's analytics (HSAnalytics). */
public final class AnalyticsManager {

    public static void logEvent(String eventName, Map<String, String> params) {
        HSAnalytics.logEvent(eventName, params);
    }

    public static void logEvent(String eventName, String... keysAndValues) {
        HSAnalytics.logEvent(eventName, keysAndValues);
    }

    /** An analytics session for a screen shown outside an app session (such as the charging screen). */
    public static void startSession() {
        HSAnalytics.start();
    }

    public static void endSession() {
        HSAnalytics.stop();
    }
}
