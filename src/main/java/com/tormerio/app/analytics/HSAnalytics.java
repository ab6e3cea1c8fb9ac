package com.tormerio.app.analytics;

import com.tormerio.commons.analytics.logger.GoogleLogger;

import java.util.Map;

/**
 * Static facade over Analytics.
 */
public class HSAnalytics {

    /**
     * Start analytics.
     */
    public static void start() {
        Analytics.start();
    }

    /**
     * Stop analytics.
     */
    public static void stop() {
        Analytics.stop();
    }

    /**
     * If has this callback, open and close params from {@link IAppOpenCloseCallBack} will be sent with App_Opened and
     * App_Closed.
     * 
     * @param appOpenCloseCallBack {@link IAppOpenCloseCallBack}
     */
    public static void setAppOpenCloseCallBack(IAppOpenCloseCallBack appOpenCloseCallBack) {
        // The callback is read inside start() and stop(), so set it before start() to affect
        // App_Opened.
        Analytics.setAppOpenCloseCallBack(appOpenCloseCallBack);
    }

    /**
     * Log event with single event ID string.
     * 
     * @param eventID
     */
    public static void logEvent(String eventID) {
        // Sends only the default UserType and UserSegment params.
        Analytics.logEvent(eventID);
    }

    /**
     * Log event with single event ID string, and event values with multiple strings given as key, value pairs. The size
     * should be an even number, otherwise the last string is ignored.
     * 
     * @param eventID
     * @param vars
     */
    public static void logEvent(String eventID, String... vars) {
        Analytics.logEvent(eventID, vars);
    }

    /**
     * Log event with single event ID string, and event values with a Map object.
     * 
     * @param eventID
     * @param eventValue
     */
    public static void logEvent(String eventID, Map<String, String> eventValue) {
        // At most 8 entries fit beyond the two defaults, and more throw an assertion error. A null
        // or empty map sends the defaults only.
        Analytics.logEvent(eventID, eventValue);
    }

    /**
     * Log an event with Google Analytics.
     * 
     * @param screenName
     * @param eventCategory
     * @param eventAction
     * @param eventLabel
     * @param eventValue
     * @param dimensions
     * @param metrics
     */
    public static void logGoogleAnalyticsEvent(final String screenName, final String eventCategory, final String eventAction, final String eventLabel,
            final Long eventValue, final Map<Integer, String> dimensions, final Map<Integer, Float> metrics) {
        // Goes straight to Google Analytics, with no Flurry defaults, param limit or caching.
        GoogleLogger.getInstance().logEvent(screenName, eventCategory, eventAction, eventLabel, eventValue, dimensions, metrics);
    }

    /**
     * Tracking the Open & Close flurry event.
     * 
     */
    public interface IAppOpenCloseCallBack {
        /**
         * Get additional param name and value for analytics event App_Opened.
         * 
         * @return app open param
         */
        public Map<String, String> getAppOpenParam();

        /**
         * Get additional param name and value for analytics event App_Closed.
         * 
         * @return app close param
         */
        public Map<String, String> getAppCloseParam();
    }

}
