package net.vallara.common.analytics;

import com.tormerio.app.analytics.HSAnalytics;

import java.util.Map;

/** The library's analytics events, sent through the app's analytics (HSAnalytics). */
public final class AnalyticsLogger {

    public static void logEvent(String eventName, Map<String, String> params) {
        HSAnalytics.logEvent(eventName, params);
    }

    public static void logEvent(String eventName, String... keysAndValues) {
        HSAnalytics.logEvent(eventName, keysAndValues);
    }
}
