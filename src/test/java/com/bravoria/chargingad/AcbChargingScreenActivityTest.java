/*
 * Tests the charging screen by faking battery state. battery posts a sticky ACTION_BATTERY_CHANGED
 * with the given level out of 100 and plug source, then idles the main looper so that receivers
 * see it. Each test first clears the static instance fields of ChargingManager and
 * ChargingScreenManager by reflection, so that the managers are rebuilt against that test's
 * battery state.
 */
package com.bravoria.chargingad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.charging.ChargingScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class AcbChargingScreenActivityTest {

    /**
     * The broadcast is sticky, so a receiver that registers later still gets the latest state on
     * registration; plugged 0 means running on battery.
     */
    static void battery(int level, int plugged) {
        HSApplication.getAppContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A horizontal drag from x 5 to x 300 at y 100 over 100 ms, sent straight to the view's touch
     * dispatch.
     */
    static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    @Test
    public void unplugAfterAStartWhileChargingSendsTheDisconnect() throws Exception {
        // Nulls each singleton's private static instance so that getInstance builds a new one.
        for (Class<?> singleton : new Class<?>[] {ChargingManager.class, ChargingScreenManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Plugged in at 42 % before the manager exists, so the manager starts while charging.
        battery(42, BatteryManager.BATTERY_PLUGGED_AC);
        ChargingScreenManager.getInstance();
        // Advances the clock one second so that the manager's startup work, including short
        // delayed posts, runs before the unplug.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        battery(42, 0);

        Application app = (Application) HSApplication.getAppContext();
        // Robolectric keeps every sent intent, so the unplug must appear among them as
        // ACTION_CHARGING_POWER_DISCONNECT.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_CHARGING_POWER_DISCONNECT".equals(i.getAction())));
    }

    @Test
    public void powerConnectOpensTheScreenUntilItsMenuTurnsItOff() throws Exception {
        for (Class<?> singleton : new Class<?>[] {ChargingManager.class, ChargingScreenManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = (Application) HSApplication.getAppContext();
        // Starts unplugged so that the next broadcast is a power-connect transition.
        battery(42, 0);
        ChargingScreenManager.getInstance();
        battery(42, BatteryManager.BATTERY_PLUGGED_AC);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AcbChargingScreenActivity.class.getName(), started.getComponent().getClassName());
        AcbChargingScreenActivity screen = Robolectric.buildActivity(AcbChargingScreenActivity.class, started).setup().get();
        // Advances one second so that delayed UI updates run before the texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("42%", ((TextView) screen.findViewById(R.id.charging_screen_battery_level_percent)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.charging_screen_full_charge_left_describe)).getText().toString().matches("Full in \\d+h \\d+m"));
        assertEquals(0.2f, screen.findViewById(R.id.charging_screen_continuous_charge_state_icon).getAlpha(), 0.01f);
        swipe(screen.findViewById(R.id.slidingFinishLayout));
        assertTrue(screen.isFinishing());

        // Reuses the same start intent to open a second screen for the menu path.
        screen = Robolectric.buildActivity(AcbChargingScreenActivity.class, started).setup().get();
        screen.findViewById(R.id.charging_screen_menu).performClick();
        screen.menuPopup.getContentView().findViewById(R.id.txt_close_charging_boost).performClick();
        ((AlertDialog) screen.closeDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work posted by the dialog button before the setting and the finishing are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(ChargingScreenSettings.isEnabled());
        assertTrue(screen.isFinishing());

        // An unplug and a USB replug at 43 % must no longer open the screen once it has been
        // turned off.
        battery(43, 0);
        battery(43, BatteryManager.BATTERY_PLUGGED_USB);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
