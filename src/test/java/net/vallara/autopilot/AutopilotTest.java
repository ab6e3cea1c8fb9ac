/*
 * Initializes Autopilot from a bundled default config and checks that the user-init-complete
 * broadcast arrives exactly once after the main looper runs, that variables come from that config
 * or the given default, and that a logged topic event is counted in the autopilot_events
 * preferences.
 */
package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutopilotTest {

    @Test
    public void answersFromDefaultConfigLogsEventsAndCompletesInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final int[] received = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("net.vallara.autopilot.USER_INIT_COMPLETE"));

        Autopilot.initialize(app, "Autopilot_Config.json");
        // The fetch counts as finished only after the main looper has run, so it must be false
        // right after initialize.
        assertFalse(Autopilot.isConfigFetchFinished());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
        assertTrue(Autopilot.isConfigFetchFinished());

        assertTrue(Autopilot.getBoolean("topic-6ztejd7fz", "notificationtoolbar_enable", false));
        assertEquals(10.0, Autopilot.getDouble("topic-722h1fvwh", "maxtime_oneday", 3), 0);
        // An unknown variation name gives back the passed default.
        assertEquals("dflt", Autopilot.getString("topic-722h1fvwh", "no_such_variation", "dflt"));

        AutopilotLogger.logTopicEvent("topic-6ztejd7fz", "toolbar_boost_clicked");
        String key = "CALL_LOG_TOPIC_EVENT/topic-6ztejd7fz/toolbar_boost_clicked";
        // The event count is written off the calling thread, so this polls up to 100 times, 20 ms
        // apart.
        for (int i = 0; i < 100 && app.getSharedPreferences("autopilot_events", 0).getInt(key, 0) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, app.getSharedPreferences("autopilot_events", 0).getInt(key, 0));
    }
}
