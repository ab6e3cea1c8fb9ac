package com.tormerio.commons.diversesession;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSLog;

/**
 * Relays the app session start/end notifications as diverse session notifications,
 * unless the config states that the app manages diverse sessions itself.
 */
public class HSDiverseSession {
    private static boolean isAppManageDiverseSession = false;

    public static void init() {
        // Defaults to false when the config key is absent, so by default app sessions are relayed.
        isAppManageDiverseSession = HSConfig.optBoolean(false, "libCommons", "DiverseSession","AppManageDiverseSession");
        // When the app manages diverse sessions, no observers are added and nothing in this class
        // sends the diverse notifications.
        if (!isAppManageDiverseSession) {
            if (HSLog.isDebugging()) {
                HSLog.i("Diverse session equals HS_SESSION");
            }
            // Calling init more than once adds another pair of observers, so each app session
            // event would then be relayed once per call.
            HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", new INotificationObserver() {
                @Override
                public void onReceive(String eventName, HSBundle bundle) {
                    sendStart();
                }
            });
            HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_END", new INotificationObserver() {
                @Override
                public void onReceive(String eventName, HSBundle bundle) {
                    sendEnd();
                }
            });
        } else {
            if (HSLog.isDebugging()) {
                HSLog.i("Diverse session is triggered by app");
            }
        }
    }

    private static long startCount = 0, endCount = 0;

    /**
     * Send the diverse session start notification on the main thread.
     */
    private static void sendStart() {
        HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.diverse.session.SESSION_START");
    }

    /**
     * Send the diverse session end notification on the main thread.
     */
    private static void sendEnd() {
        HSGlobalNotificationCenter.sendNotificationOnMainThread("hs.diverse.session.SESSION_END");
    }
}
