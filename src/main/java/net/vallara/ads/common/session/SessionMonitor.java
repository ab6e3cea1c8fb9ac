package net.vallara.ads.common.session;

import android.content.Context;
import android.content.Intent;

import com.tormerio.app.framework.SessionManager;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import net.vallara.ads.common.utils.ReceiverRegistry;

/**
 * The app's sessions as the ads library sees them: the app's session start and end are passed on
 * as the library's session broadcasts, which session placements listen to.
 */
public final class SessionMonitor {
    private static INotificationObserver observer;

    public static synchronized void init(final Context context) {
        if (observer != null) {
            return;
        }
        observer = new INotificationObserver() {
            @Override
            public void onReceive(String eventName, HSBundle bundle) {
                boolean start = "hs.app.session.SESSION_START".equals(eventName);
                context.sendBroadcast(new Intent(start ? ReceiverRegistry.SESSION_START : ReceiverRegistry.SESSION_END)
                        .setPackage(context.getPackageName()));
            }
        };
        HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", observer);
        HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_END", observer);
    }

    public static boolean isSessionActive() {
        return SessionManager.isSessionStarted();
    }
}
