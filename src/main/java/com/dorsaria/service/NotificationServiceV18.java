/*
 * Flashes the camera light when a notification arrives from a package in the shared app list, or
 * from com.android.phone, as long as that list is enabled and a flash is available. Each
 * qualifying notification queues a turn-on message at once and a turn-off message one second later
 * on one handler, giving a one-second pulse. Each pulse also holds a marker message for the
 * configured interval, and turn-on messages that arrive while the marker is pending are dropped.
 */
package com.dorsaria.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.flash.FlashManager;
import com.dorsaria.applist.AppListManager;
import com.dorsaria.charging.EventLogger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationServiceV18 extends NotificationListenerService {

    public static final String TAG = NotificationServiceV18.class.getSimpleName();

    @Override
    public void onListenerConnected() {

    }

    /**
     * Handler() binds to the looper of the thread that creates the service, so all three message
     * codes are handled in order on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 766:
                    // A pending 778 message blocks further flashes until the configured interval has passed
                    if (!hasMessages(778)) {
                        EventLogger.logEvent("Flashlight_Flashed_When_Notification_Get");
                        FlashManager.getInstance().turnOn();
                        int flashNotificationInterval = ConfigManager.getInt(3,
                                new String[]{"Application", "NotificationReminder", "FlashLEDInterval"});
                        // Message 778 has no case of its own; only its pending presence matters.
                        // For example, an interval of 3 blocks further flashes for 3000 ms.
                        sendEmptyMessageDelayed(778, 1000L * flashNotificationInterval);
                    }
                    break;
                case 788:
                    // Drops any turn-on still queued, so a late 766 cannot relight the flash after
                    // this turn-off.
                    removeMessages(766);
                    FlashManager.getInstance().turnOff();
                    break;
                default:
                    break;
            }

        }
    };


    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbNotification) {
        AppListManager mAppListsHolder = AppListManager.getInstance();
        String packageName = sbNotification.getPackageName();
        boolean shouldFlash = false;
        if (mAppListsHolder.enabled && FlashManager.getInstance().isAvailable()) {
            if (mAppListsHolder.packageNames != null && mAppListsHolder.packageNames.contains(packageName)) {
                shouldFlash = true;
            } else if ("com.android.phone".equals(packageName)) {
                shouldFlash = true;
            }
        }
        if (shouldFlash) {
            EventLogger.logEvent("Flashlight_Should_Flash_When_Notification_Get");
            // While the flash is lit, a new notification queues nothing, so overlapping
            // notifications do not stack extra pulses.
            if (!FlashManager.getInstance().flashOn) {
                handler.sendEmptyMessageDelayed(766, 0);
                handler.sendEmptyMessageDelayed(788, 1000);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

}
