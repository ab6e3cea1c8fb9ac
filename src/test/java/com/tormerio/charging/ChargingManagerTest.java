/*
 * Feeds ChargingManager a sequence of sticky battery broadcasts and records every state and level
 * change its listener reports. The battery starts discharging at 78%, is plugged into AC and
 * charged up to full, and is then unplugged. The recorded list shows which charging state each
 * step leads to. Each broadcast is followed by a main-looper drain, so the manager's receiver has
 * run before the next step.
 */
package com.tormerio.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.tormerio.app.framework.HSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class ChargingManagerTest {

    /**
     * Builds a battery broadcast on a 0 to 100 scale, so the level equals the percent; plugged 0
     * means running on battery.
     */
    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    static void send(Intent intent) {
        HSApplication.getAppContext().sendStickyBroadcast(intent);
        // Receivers run on the main looper, so it is drained before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryBroadcastsMoveTheStatesAndListenersHearEachChange() {
        // Sent before the manager exists, so start finds a sticky discharging state to begin from.
        send(battery(78, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ChargingManager manager = new ChargingManager();
        final List<String> heard = new ArrayList<String>();
        manager.addListener(new ChargingManager.Listener() {
            @Override
            public void onChargingStateChanged(ChargingManager.ChargingState preState, ChargingManager.ChargingState curState) {
                heard.add(curState.name());
            }

            @Override
            public void onBatteryLevelChanged(int preBatteryLevel, int curBatteryLevel) {
                heard.add(String.valueOf(curBatteryLevel));
            }
        });
        // start comes after addListener, because its first reading, 78 and STATE_DISCHARGING, is
        // expected in the recorded list.
        manager.start();
        assertEquals(ChargingManager.ChargingState.STATE_DISCHARGING, manager.getChargingState());

        int ac = BatteryManager.BATTERY_PLUGGED_AC;
        // Same level, now charging: only the state changes, to STATE_CHARGING_SPEED.
        send(battery(78, ac, BatteryManager.BATTERY_STATUS_CHARGING));
        send(battery(79, ac, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(manager.isCharging());
        // At 79% on AC there is still charge left to estimate time for.
        assertTrue(manager.getChargingLeftMinutes() > 0);
        send(battery(80, ac, BatteryManager.BATTERY_STATUS_CHARGING));
        // Per the expected list, 80% is followed by STATE_CHARGING_CONTINUOUS, and 100% while
        // still charging is followed by STATE_CHARGING_TRICKLE before the full status gives
        // STATE_CHARGING_FULL.
        send(battery(100, ac, BatteryManager.BATTERY_STATUS_CHARGING));
        send(battery(100, ac, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals(0, manager.getChargingLeftMinutes());
        // The disconnect carries no battery extras and still returns the state to
        // STATE_DISCHARGING.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));

        assertEquals("[78, STATE_DISCHARGING, STATE_CHARGING_SPEED, 79, 80, STATE_CHARGING_CONTINUOUS, 100, "
                + "STATE_CHARGING_TRICKLE, STATE_CHARGING_FULL, STATE_DISCHARGING]", heard.toString());
        // The level stays at the last reported 100 after the unplug.
        assertEquals(100, manager.batteryLevel);
    }
}
