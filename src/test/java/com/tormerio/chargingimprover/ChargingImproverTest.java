/*
 * Checks the charging improver from plug-in to result. The first test registers a proxy callback
 * that answers from ChargingManager and plugs the battery in. It follows the started activity into
 * ChargingImproverActivity and lets its scan finish. It then checks that the description and the
 * improve click agree with what the scan found, and uses a second alert to turn the feature off.
 * The second test shadows ActivityManager so that stopping an app frees memory, and checks that
 * the app's own alert handler opens the result page with the freed amount and its placement.
 */
package com.tormerio.chargingimprover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.dorsaria.ledflashlight.BatteryBoostAlertHandler;
import com.dorsaria.resultpage.ResultAdManager;
import com.dorsaria.resultpage.ResultPageActivity;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.R;
import com.tormerio.device.clean.memory.HSAppMemory;

import net.vallara.autopilot.Autopilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class ChargingImproverTest {

    /**
     * Sets the sticky battery to 40% of 100, on AC or unplugged, and has ChargingManager refresh
     * from it.
     */
    private static void battery(boolean plugged) {
        HSApplication.getAppContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        ChargingManager.getInstance().refresh();
        // Draining the looper lets the improver react to the plug change before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The app's callback as far as the alert asks it: charging from ChargingManager, results recorded. */
    private static ImproverCallback callback(final List<String> results) {
        // A dynamic proxy answers the callback methods by name; any method not listed returns
        // false when it returns boolean and null otherwise.
        return (ImproverCallback) Proxy.newProxyInstance(ImproverCallback.class.getClassLoader(),
                new Class<?>[]{ImproverCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Both charging questions follow ChargingManager, so the plug state set by
                        // battery() is what drives the alert.
                        case "isCharging": case "isPluggedIn": return ChargingManager.getInstance().isCharging();
                        case "isBackCloseEnabled": return true;
                        case "getIntervalMinutes": return 5;
                        case "getIntervalHours": case "getMinPercent": return 0;
                        // Records the hasResult flag and the number of apps passed, for example
                        // "true 3", for the check after the improve click.
                        case "showResult": results.add(args[0] + " " + ((List<HSAppMemory>) args[1]).size()); return null;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    @Test
    public void plugInOpensTheImproverWhichScansImprovesAndCanBeTurnedOff() throws Exception {
        Autopilot.initialize(RuntimeEnvironment.getApplication(), "Autopilot_Config.json");
        List<String> results = new ArrayList<>();
        // Starts unplugged so that the later plug-in is a change.
        battery(false);
        // The callback is set while unplugged, before the plug-in it must react to.
        ChargingImproverManager.getInstance().setCallback(callback(results));
        battery(true);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargingImproverActivity.class.getName(), intent.getComponent().getClassName());
        // The extra names the plug-in as the reason the screen was opened.
        assertEquals("plugin", intent.getStringExtra("intent_extras_from"));
        ChargingImproverActivity activity = Robolectric.buildActivity(ChargingImproverActivity.class, intent).setup().get();
        // Waits briefly in real time and then runs four seconds of main-looper time, so the scan's
        // result is on screen before its text is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Whether any app is found depends on what the device holds; the text follows the result.
        int found = activity.memoryItems.size();
        // With a result, the description embeds the count, so 3 apps give the manual description
        // filled with "3"; without a result, the no-draining-apps text is shown.
        assertEquals(activity.hasResult ? activity.getString(R.string.charging_improver_manual_description, String.valueOf(found))
                : activity.getString(R.string.no_battery_draining_apps), ((TextView) activity.findViewById(R.id.description)).getText().toString());
        activity.improveContainer.performClick();
        // Exactly one showResult call is expected, with the same flag and count the screen showed,
        // for example [true 3].
        assertEquals("[" + activity.hasResult + " " + found + "]", results.toString());
        // Improving also closes the screen.
        assertTrue(activity.isFinishing());

        // A later alert: its title setting turns the improver off.
        ChargingImproverActivity second = Robolectric.buildActivity(ChargingImproverActivity.class, intent).setup().get();
        // The title's settings button opens the close dialog; confirming in it must disable the
        // improver and finish the screen.
        second.findViewById(R.id.title_setting).performClick();
        second.closeDialog.findViewById(R.id.alert_close).performClick();
        assertFalse(ChargingImproverPrefs.isEnabled());
        assertTrue(second.isFinishing());
    }

    /** The device as it frees memory: each stopped app gives back 300 MB. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // The base shadow still records the call. The stored memory info is then read, raised
            // by 300 MB (300 << 20 bytes = 314572800) and written back, so each kill adds to what
            // the next read sees.
            super.killBackgroundProcesses(packageName);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            getMemoryInfo(memory);
            memory.availMem += 300L << 20;
            setMemoryInfo(memory);
        }
    }

    @Test
    @Config(shadows = FreeingActivityManager.class)
    public void theAppStopsTheFoundAppsAndShowsTheFreedMemoryOnTheResultPageWithTheCablePlacements() {
        // The device starts with 4096 MB in total and 1024 MB free, before any app is stopped.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Uses the app's own BatteryBoostAlertHandler instead of the proxy, so the result handling
        // checked is the app's.
        ChargingImproverManager.getInstance().setCallback(new BatteryBoostAlertHandler());
        // One found app means one kill and 300 MB freed, which the page receives as
        // EXTRA_KEY_FREED_MB.
        ChargingImproverManager.getInstance().showResult(true, Collections.singletonList(new HSAppMemory("com.example.game")));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResultPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(300L, page.getLongExtra("EXTRA_KEY_FREED_MB", 0L));
        // The result page's express ad placement must be set for the cable result.
        assertEquals("CableDone", ResultAdManager.getInstance().getExpressPlacement());
    }
}
