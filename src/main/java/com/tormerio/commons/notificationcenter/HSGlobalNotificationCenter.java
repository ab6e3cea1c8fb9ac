/*
 * Static entry point for notifications: each method passes its arguments unchanged to one shared
 * HSNotificationCenter, so every caller of this class works on the same instance.
 */
package com.tormerio.commons.notificationcenter;

import com.tormerio.commons.utils.HSBundle;

public class HSGlobalNotificationCenter {

    /**
     * Created once when the class initialises and never replaced, so any state it keeps is shared
     * by all callers.
     */
    private static final HSNotificationCenter defaultNoficationCenter = new HSNotificationCenter();

    public static void addObserver(String notificationName, INotificationObserver notificationObserver) {
        defaultNoficationCenter.addObserver(notificationName, notificationObserver);
    }

    public static void removeObserver(String notificationName, INotificationObserver notificationObserver) {
        defaultNoficationCenter.removeObserver(notificationName, notificationObserver);
    }

    /**
     * This overload takes no name; what it removes is decided by the shared center's one-argument
     * removeObserver.
     */
    public static void removeObserver(INotificationObserver notificationObserver) {
        defaultNoficationCenter.removeObserver(notificationObserver);
    }

    public static void sendNotificationOnMainThread(String notificationName) {
        defaultNoficationCenter.sendNotificationOnMainLooper(notificationName);
    }

    /**
     * userInfo is handed over as is; the one-argument overload calls a separate method instead of
     * passing a null bundle.
     */
    public static void sendNotificationOnMainThread(String notificationName, HSBundle userInfo) {
        defaultNoficationCenter.sendNotificationOnMainLooper(notificationName, userInfo);
    }

}
