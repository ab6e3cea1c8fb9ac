package net.vallara.ads.common.session;

import android.content.Context;
import android.content.Intent;

import net.vallara.ads.common.utils.ReceiverRegistry;

/**
 * Whether an app session is running. The app's session start and end reach the library as its
 * session broadcasts, which session placements listen to.
 */
public final class SessionMonitor {
    private static volatile boolean sessionActive;
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Called on the app's session start and end.
     */
    public static void onSession(boolean started) {
        sessionActive = started;
        context.sendBroadcast(new Intent(started ? ReceiverRegistry.SESSION_START : ReceiverRegistry.SESSION_END)
                .setPackage(context.getPackageName()));
    }
}
