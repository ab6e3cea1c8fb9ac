/*
 * Checks the notification listener: a notification from a package on the app's list blinks the
 * flash once, while one from another package does nothing. A FlashStateListener counts flash-on
 * events, and after each post the main looper is idled for two seconds so the blink ends and the
 * flash is off again.
 */
package com.dorsaria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.dorsaria.AppInitializer;
import com.tormerio.flash.FlashManager;
import com.tormerio.flash.FlashStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;



@RunWith(RobolectricTestRunner.class)
public class NotificationServiceV18Test {

    @Test
    public void aNotificationOfAListedAppBlinksTheFlashOnceAndAnotherAppsDoesNot() {
        // Initialises the app before the service is set up, so the service runs against a started
        // app.
        AppInitializer.init();
        final int[] lit = {0};
        FlashManager.getInstance().listeners.add(new FlashStateListener() {
            @Override
            public void onEvent() {
                if (FlashManager.getInstance().flashOn) {
                    lit[0]++;
                }
            }
        });
        NotificationServiceV18 service = Robolectric.setupService(NotificationServiceV18.class);

        // The unlisted package is posted first, so a count of 1 later can only come from the
        // listed one.
        service.onNotificationPosted(posted("com.example.other"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, lit[0]);

        service.onNotificationPosted(posted("com.android.phone"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // One flash-on event per listed notification, after which the flash must be back off.
        assertEquals(1, lit[0]);
        assertFalse(FlashManager.getInstance().flashOn);
    }

    private static StatusBarNotification posted(String pkg) {
        // Only the two package fields vary. The rest is fixed: id 1, no tag, an empty Notification
        // and the current user.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, new Notification(), Process.myUserHandle(), 0L);
    }
}
