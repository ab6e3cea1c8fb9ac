/*
 * Checks that values shipped in config-r.ya read the same through HSConfig and ConfigManager, that
 * missing keys fall back to the given default or an empty list, and that loading the config and a
 * change broadcast each post their notification, in that order.
 */
package com.tormerio.commons.config;

import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void shippedConfigIsReadUnderBothNamesWithDefaultsAndLoadIsPosted() {
        // The app has loaded config-r.ya at start.
        assertEquals(100, HSConfig.optInteger(0, "libCommons", "Analytics", "FlurryStoredMaxCount"));
        assertEquals(100, ConfigManager.getInt(0, "libCommons", "Analytics", "FlurryStoredMaxCount"));
        assertEquals("NormalUser", ConfigManager.getString("x", "SegmentName"));
        // Missing keys give back the passed default, here 7 and true, rather than a shipped value.
        assertEquals(7, ConfigManager.getInteger(7, "libCommons", "Analytics", "Missing"));
        assertTrue(ConfigManager.getBoolean(true, "Application", "Missing"));
        assertTrue(ConfigManager.getList("Application", "Missing").isEmpty());
        assertTrue(ConfigManager.getMap("libCommons", "Analytics").containsKey("FlyerSendProbability"));

        final List<String> posted = new ArrayList<>();
        INotificationObserver observer = new INotificationObserver() {
            @Override
            public void onReceive(String eventName, HSBundle bundle) {
                posted.add(eventName);
            }
        };
        HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_LOAD_FINISHED", observer);
        HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", observer);
        // Running init again posts the load-finished event, which is why both observers are added
        // before this call.
        HSConfig.init(HSApplication.getContext(), "config-r.ya", false);
        HSApplication.getContext().sendBroadcast(new Intent("hs.commons.config.CONFIG_CHANGED"));
        // The broadcast and the posted events reach the observer only once the main looper runs
        // its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        // Removed before the assert so that a failure leaves no observer on the global center for
        // later tests.
        HSGlobalNotificationCenter.removeObserver(observer);
        assertEquals(Arrays.asList("hs.commons.config.CONFIG_LOAD_FINISHED", "hs.commons.config.CONFIG_CHANGED"), posted);
    }
}
