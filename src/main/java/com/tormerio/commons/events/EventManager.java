package com.tormerio.commons.events;

import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;

/** The event bus under the names its callers use: the same center as HSGlobalNotificationCenter. */
public final class EventManager {

    public static void addObserver(String eventName, INotificationObserver listener) {
        HSGlobalNotificationCenter.addObserver(eventName, listener);
    }

    public static void addListener(String eventName, INotificationObserver listener) {
        addObserver(eventName, listener);
    }

    public static void register(String eventName, INotificationObserver listener) {
        addObserver(eventName, listener);
    }

    public static void removeObserver(INotificationObserver listener) {
        HSGlobalNotificationCenter.removeObserver(listener);
    }

    public static void unregister(INotificationObserver listener) {
        removeObserver(listener);
    }

    public static void post(String eventName) {
        HSGlobalNotificationCenter.sendNotificationOnMainThread(eventName);
    }
}
