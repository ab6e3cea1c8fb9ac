package com.tormerio.app.framework;

import android.app.Activity;
import android.os.SystemClock;

import com.tormerio.app.analytics.HSAnalytics;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.utils.HSPreferenceHelper;

/**
 * App sessions from the activity lifecycle: a session starts when the first activity starts and
 * ends when the last started one stops. Start and end post hs.app.session.SESSION_START/END and
 * start/stop analytics. Session ids and the total usage time persist across launches.
 */
public final class SessionManager {
    private static final String PREF_KEY_SESSION_ID = "hs.app.session.SESSION_ID";
    private static final String PREF_KEY_TOTAL_USAGE_SECONDS = "hs.app.session.TOTAL_USAGE_SECONDS";

    private static int startedActivities;
    private static int sessionsInCurrentLaunch;
    private static boolean sessionStarted;
    private static long sessionStartTime;

    /** At process start no activity has started and no session has run in this launch. */
    public static void init() {
        startedActivities = 0;
        sessionsInCurrentLaunch = 0;
        sessionStarted = false;
    }

    public static void onActivityCreated() {
    }

    public static void onActivityDestroyed() {
    }

    public static void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            HSPreferenceHelper prefs = HSPreferenceHelper.getDefault();
            prefs.putInt(PREF_KEY_SESSION_ID, prefs.getInt(PREF_KEY_SESSION_ID, 0) + 1);
            sessionsInCurrentLaunch++;
            sessionStarted = true;
            sessionStartTime = SystemClock.elapsedRealtime();
            HSAnalytics.start();
            HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.app.session.SESSION_START");
        }
    }

    public static void onActivityStopped(Activity activity, boolean backPressed) {
        if (startedActivities > 0 && --startedActivities == 0) {
            HSPreferenceHelper prefs = HSPreferenceHelper.getDefault();
            long seconds = (SystemClock.elapsedRealtime() - sessionStartTime) / 1000;
            prefs.putLong(PREF_KEY_TOTAL_USAGE_SECONDS, prefs.getLong(PREF_KEY_TOTAL_USAGE_SECONDS, 0) + seconds);
            sessionStarted = false;
            HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.app.session.SESSION_END");
            HSAnalytics.stop();
        }
    }

    public static boolean isSessionStarted() {
        return sessionStarted;
    }

    /** The id of the current (or last) session, counted from 1 since install. */
    public static int getSessionId() {
        return HSPreferenceHelper.getDefault().getInt(PREF_KEY_SESSION_ID, 0);
    }

    public static boolean isFirstSessionInCurrentLaunch() {
        return sessionsInCurrentLaunch <= 1;
    }

    public static long getTotalUsageSeconds() {
        return HSPreferenceHelper.getDefault().getLong(PREF_KEY_TOTAL_USAGE_SECONDS, 0);
    }
}
