package com.tormerio.commons.notificationcenter;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.utils.HSBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Observers by notification name. A notification reaches each observer of its name on the main
 * thread: at once when sent from the main thread, otherwise through the main looper.
 */
public class HSNotificationCenter {
    private final Map<String, List<INotificationObserver>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void addObserver(String notificationName, INotificationObserver observer) {
        List<INotificationObserver> list = observers.get(notificationName);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(notificationName, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String notificationName, INotificationObserver observer) {
        List<INotificationObserver> list = observers.get(notificationName);
        if (list != null) {
            list.remove(observer);
        }
    }

    public synchronized void removeObserver(INotificationObserver observer) {
        for (List<INotificationObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public void sendNotificationOnMainLooper(String notificationName) {
        sendNotificationOnMainLooper(notificationName, null);
    }

    public void sendNotificationOnMainLooper(final String notificationName, final HSBundle userInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(notificationName, userInfo);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(notificationName, userInfo);
                }
            });
        }
    }

    private void deliver(String notificationName, HSBundle userInfo) {
        List<INotificationObserver> targets;
        synchronized (this) {
            List<INotificationObserver> list = observers.get(notificationName);
            if (list == null) {
                return;
            }
            // A copy, so an observer may add or remove observers while it is called.
            targets = new ArrayList<>(list);
        }
        for (INotificationObserver observer : targets) {
            observer.onReceive(notificationName, userInfo);
        }
    }
}
