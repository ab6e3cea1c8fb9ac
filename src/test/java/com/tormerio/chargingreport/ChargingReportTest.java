/*
 * Drives ChargingReportManager through plug, unplug, screen-on and unlock broadcasts, and checks
 * which report screen or notification each one leads to. setUp clears the fields the shared
 * manager keeps between tests. It then initializes the manager with a config whose state checker
 * allows every scene, so only the manager's own rules choose the outcome. Helpers set the sticky
 * battery state, send a broadcast and drain the looper, and read the next started activity.
 * pluggedTwentyMinutesAgo backdates the charging session, so unplug reports have a duration to
 * show.
 */
package com.tormerio.chargingreport;

import static net.vallara.ads.AdsTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.utils.KeyguardUtils;

import net.vallara.AcbSettings;
import net.vallara.autopilot.Autopilot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class ChargingReportTest {
    /**
     * One instance serves every test, so its state carries over unless setUp clears it.
     */
    private final ChargingReportManager manager = ChargingReportManager.InstanceHolder.getInstance();

    /**
     * Sends a non-sticky broadcast and drains the main looper, so the registered receivers have
     * run before the caller checks results.
     */
    private static void broadcast(String action) {
        HSApplication.getAppContext().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /** Sets the battery level and plug state that ChargingManager reads. */
    private static void battery(int level, boolean plugged) {
        HSApplication.getAppContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Unlike broadcast(), this helper does not drain the looper; callers follow it with a
        // broadcast that does.
        ChargingManager.getInstance().refresh();
    }

    /**
     * Fails unless the next recorded start targets the given screen, and returns its intent so
     * that screen can be built from it.
     */
    private static Intent nextScreen(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Plugs in at the given level and drops whatever screens the plug-in started. It then moves
     * the session start 20 minutes back (20 × 60000 ms), which is where the 20m in the reports
     * comes from.
     */
    private void pluggedTwentyMinutesAgo(int level) {
        battery(level, true);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        manager.session.startTime = System.currentTimeMillis() - 20 * 60000L;
    }

    /**
     * Sets the shadow keyguard, so the manager sees a locked or an unlocked screen.
     */
    private static void locked(boolean locked) {
        shadowOf((KeyguardManager) HSApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
    }

    /** The manager as MyApplication sets it up: every scene on through the app's checker. */
    @Before
    public void setUp() {
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        // Every test begins unplugged at 40%, before the manager is initialized.
        battery(40, false);
        // The manager and its receivers outlive a test; each test starts it afresh.
        manager.config = null;
        manager.chargeState = -1;
        manager.session.reset();
        // Clearing both registered flags lets initialize register its receivers again for this
        // test.
        manager.registered = false;
        UserPresentRunner.registered = false;
        ChargingReportConfig.Builder builder = new ChargingReportConfig.Builder();
        builder.name = "CableReportPro";
        builder.percent = R.drawable.charging_report_status_icon;
        builder.label = "LED Flashlight";
        builder.startTime = System.currentTimeMillis() - 7 * 3600000L;
        builder.stateChecker = new ChargingReportConfig.StateChecker() {
            public boolean showOnPlugUnlocked() { return true; }
            public boolean showOnPlugLocked() { return true; }
            public boolean showWhileCharging() { return true; }
            public boolean showOnUnplugUnlocked() { return true; }
            public boolean showOnUnplugLocked() { return true; }
        };
        // Initialization comes last, after the reset and with the battery already unplugged.
        manager.initialize(new ChargingReportConfig(builder));
    }

    @Test
    public void plugInOpensThePlugReportWithTheTimeToFullAndTheReportAd() throws Exception {
        // AcbSettings is set up first, so the report screen's ad can load.
        AcbSettings.Holder.getInstance().init(RuntimeEnvironment.getApplication());
        battery(50, true);
        broadcast(Intent.ACTION_POWER_CONNECTED);

        Intent intent = nextScreen(ChargingReportPlugActivity.class);
        // Plugging in while unlocked selects the Plug_Unlocked scene.
        assertEquals("Plug_Unlocked", intent.getStringExtra("EXTRA_SCENE_NAME"));
        Activity plug = Robolectric.buildActivity(ChargingReportPlugActivity.class, intent).setup().get();
        int minutes = ChargingManager.getInstance().getRemainingChargeMinutes();
        assertTrue(minutes > 0);
        // The remaining minutes are turned into milliseconds and formatted the way the screen
        // shows them, so 90 minutes becomes 5400000 ms before formatting.
        assertEquals(KeyguardUtils.formatDuration(minutes * 60000L), text(plug, R.id.charging_report_time_overcharged_content));
        ViewGroup ad = (ViewGroup) plug.findViewById(R.id.charging_report_ad_container);
        // Each poll moves the clock forward by 1.1 s until the ad container's first child holds an
        // AdView.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
            return ((ViewGroup) ad.getChildAt(0)).getChildAt(0) instanceof AdView;
        });
    }

    @Test
    public void unplugAfterALongChargeShowsTheSummaryOrNotifiesWhenLocked() {
        // Charged from 40% to 85% over the backdated 20 minutes, so the reports read 45% in 20m.
        pluggedTwentyMinutesAgo(40);
        battery(85, false);
        // Locked at the unplug, so the report first arrives as notification 2031.
        locked(true);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);

        NotificationManager notifications = (NotificationManager) HSApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Charged 45% in 20m", shadowOf(shadowOf(notifications).getNotification(2031)).getContentText().toString());
        // The summary waits for the unlock.
        locked(false);
        broadcast(Intent.ACTION_USER_PRESENT);
        Intent intent = nextScreen(ChargingReportUnplugActivity.class);
        // The scene name keeps the lock state from the unplug, although the screen opens only
        // after the unlock.
        assertEquals("Unplug_Locked", intent.getStringExtra("EXTRA_SCENE_NAME"));
        Activity unplug = Robolectric.buildActivity(ChargingReportUnplugActivity.class, intent).setup().get();
        // The 20 minutes come from the backdated session start.
        assertEquals("20m", text(unplug, R.id.charging_report_charging_time_content));
        assertEquals("45%", text(unplug, R.id.charging_report_battery_charged_content));
    }

    @Test
    public void unplugTwiceWhileLockedKeepsTheNewerReportNotificationPastTheFirstTimeout() {
        // First locked unplug: 40% to 85% gives a 45% report.
        pluggedTwentyMinutesAgo(40);
        battery(85, false);
        locked(true);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        // Two minutes of looper time pass after each unplug, so the first report's timeout runs
        // out after the second notification has been posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // Second locked unplug: 50% to 90% gives a 40% report, which must be the one left showing.
        pluggedTwentyMinutesAgo(50);
        battery(90, false);
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);

        NotificationManager notifications = (NotificationManager) HSApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Charged 40% in 20m", shadowOf(shadowOf(notifications).getNotification(2031)).getContentText().toString());
    }

    @Test
    public void screenOnWhileChargingShowsTheFullReportAndAQuickReplugTheGuide() {
        // Plugged at 90%, so the full report should show 90 as the remaining battery.
        pluggedTwentyMinutesAgo(90);
        // Screen on while charging opens ChargingReportActivity.
        broadcast(Intent.ACTION_SCREEN_ON);
        Activity report = Robolectric.buildActivity(ChargingReportActivity.class,
                nextScreen(ChargingReportActivity.class)).setup().get();
        assertEquals("90", text(report, R.id.tv_remain_battery));

        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        // The screens started by the unplug are cleared, so the next start checked is the one
        // caused by the replug.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A replug right after an unplug opens the guide rather than the plug report.
        broadcast(Intent.ACTION_POWER_CONNECTED);
        Activity guide = Robolectric.buildActivity(ChargingReportGuideActivity.class,
                nextScreen(ChargingReportGuideActivity.class)).setup().get();
        // The guide's button opens the full report under the scene name Guide and closes the
        // guide.
        guide.findViewById(R.id.alert_content_button).performClick();
        assertEquals("Guide", nextScreen(ChargingReportActivity.class).getStringExtra("EXTRA_SCENE_NAME"));
        assertTrue(guide.isFinishing());
    }
}
