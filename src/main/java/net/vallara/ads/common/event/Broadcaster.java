/*
 * Observers are kept per name in a map guarded by the class lock; sending copies that name's list
 * under the lock and calls the observers outside it, on the sending thread, so an observer may add
 * or remove observers while being notified.
 */
package net.vallara.ads.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named notices inside the ads library (such as a vendor SDK's start finishing).
 */
public final class Broadcaster {
    private static final Map<String, List<EventObserver>> observers = new HashMap<>();

    public static synchronized void addObserver(String name, EventObserver observer) {
        List<EventObserver> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        // No duplicate check: adding the same observer twice under one name notifies it twice.
        list.add(observer);
    }

    /**
     * Removes one occurrence per name; emptied lists stay in the map.
     */
    public static synchronized void removeObserver(EventObserver observer) {
        for (List<EventObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public static void sendNotification(String name) {
        List<EventObserver> list;
        synchronized (Broadcaster.class) {
            list = observers.containsKey(name) ? new ArrayList<>(observers.get(name)) : new ArrayList<EventObserver>();
        }
        for (EventObserver observer : list) {
            observer.onEvent(name);
        }
    }
}
