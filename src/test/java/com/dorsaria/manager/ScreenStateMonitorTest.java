/*
 * Checks that after AppInitializer.init the app posts ACTION_SCREEN_ON or ACTION_SCREEN_OFF
 * through EventManager when the power manager's interactive state changes. The test flips the
 * shadow PowerManager's state. After each flip it waits about 1.5 seconds in real time while
 * idling the main looper, giving the scheduled check time to run.
 */
package com.dorsaria.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.dorsaria.AppInitializer;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateMonitorTest {

    @Test
    public void theScheduledCheckPostsScreenOnAndOff() throws Exception {
        final List<String> events = new ArrayList<>();
        INotificationObserver observer = new INotificationObserver() {
            @Override
            public void onReceive(String eventName, HSBundle bundle) {
                events.add(eventName);
            }
        };
        EventManager.addObserver("ACTION_SCREEN_ON", observer);
        EventManager.addObserver("ACTION_SCREEN_OFF", observer);
        PowerManager pm = (PowerManager) HSApplication.getContext().getSystemService(Context.POWER_SERVICE);
        // Starts non-interactive, so the state seen at init is screen off.
        shadowOf(pm).setIsInteractive(false);
        AppInitializer.init();
        waitAndIdle();
        // Drops anything posted by the first check, so only the two flips are counted.
        events.clear();
        shadowOf(pm).setIsInteractive(true);
        waitAndIdle();
        shadowOf(pm).setIsInteractive(false);
        waitAndIdle();
        // Removes the observer, so it stops collecting events after this test.
        EventManager.removeObserver(observer);
        // Exactly one event per flip, in order: repeated checks while the state stays the same
        // must not post again.
        assertEquals(Arrays.asList("ACTION_SCREEN_ON", "ACTION_SCREEN_OFF"), events);
    }

    /**
     * 15 × 100 ms of real time, with the main looper idled after each step.
     */
    private static void waitAndIdle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
