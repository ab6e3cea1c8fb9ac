/*
 * init must run before register or unregister, as it stores the application context and starts
 * SessionMonitor. Each listener maps to its own wrapping receiver, and registering again first
 * unregisters the old one, so a listener never holds two receivers.
 */
package net.vallara.ads.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import net.vallara.ads.common.session.SessionMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers broadcasts (screen, connectivity, the library's session broadcasts) to listeners
 * through one real receiver each, registered on the application context.
 */
public final class ReceiverRegistry {
    /**
     * Actions that SessionMonitor sends, restricted to the app's own package.
     */
    public static final String SESSION_START = "net.acb.diverse.session.SESSION_START";
    public static final String SESSION_END = "net.acb.diverse.session.SESSION_END";

    private static Context context;
    private static final Map<BroadcastListener, BroadcastReceiver> receivers = new HashMap<>();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        SessionMonitor.init(context);
    }

    public static synchronized void register(final BroadcastListener listener, IntentFilter filter) {
        unregister(listener);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread, since no handler is passed to registerReceiver.
                listener.onReceive(intent);
            }
        };
        receivers.put(listener, receiver);
        // From API 33 the receiver is registered as not exported, so only system broadcasts and
        // the app's own reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A listener that is not registered is ignored, so a second call does nothing.
     */
    public static synchronized void unregister(BroadcastListener listener) {
        BroadcastReceiver receiver = receivers.remove(listener);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
