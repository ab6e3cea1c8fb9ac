package com.tormerio.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.tormerio.app.framework.HSApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the battery through ACTION_BATTERY_CHANGED and the power connect/disconnect broadcasts.
 * Keeps the level, the charging state and an estimate of the minutes left to a full charge, and
 * tells each listener of every change on the main thread.
 */
public class ChargingManager {

    /**
     * Charging stages by level: speed below 80, continuous below 100, trickle at 100 until the
     * battery reports full.
     */
    public enum ChargingState {
        STATE_UNKNOWN, STATE_DISCHARGING, STATE_CHARGING_SPEED, STATE_CHARGING_CONTINUOUS, STATE_CHARGING_TRICKLE, STATE_CHARGING_FULL
    }

    /**
     * Every method has an empty default, so a listener overrides only what it needs. The minutes
     * left are told under each of the three names that listeners use.
     */
    public interface ChargingListener {
        default void onBatteryLevelChanged(int preBatteryLevel, int curBatteryLevel) {
        }

        default void onChargingStateChanged(ChargingState preState, ChargingState curState) {
        }

        default void onChargingLeftMinutesChanged(int minutes) {
        }

        default void onChargingRemainingTimeChanged(int minutes) {
        }

        default void onRemainingTimeChanged(int minutes) {
        }

        default void onVoltageChanged(int voltage) {
        }
    }

    /** The same listener under the shorter name some callers implement. */
    public interface Listener extends ChargingListener {
    }

    /** Told by the charging screen when it is shown, its ad is clicked or the user disables it. */
    public interface ChargingScreenObserver {
        void onChargingScreenShown();

        void onChargingScreenAdClicked();

        void onChargingScreenDisabled();
    }

    /** Posted to an observer's handler to tell it one charging-screen event. */
    public static final class ScreenEventTask implements Runnable {
        public static final int SHOWN = 1;
        public static final int AD_CLICKED = 2;
        public static final int DISABLED = 3;
        private final ChargingScreenObserver observer;
        private final int event;

        public ScreenEventTask(ChargingScreenObserver observer, int event) {
            this.observer = observer;
            this.event = event;
        }

        @Override
        public void run() {
            if (event == SHOWN) {
                observer.onChargingScreenShown();
            } else if (event == AD_CLICKED) {
                observer.onChargingScreenAdClicked();
            } else {
                observer.onChargingScreenDisabled();
            }
        }
    }

    /** A full charge in two hours, until a measured rate replaces it. */
    static final long DEFAULT_MILLIS_PER_PERCENT = 72 * 1000L;

    private static ChargingManager instance;

    public final Map<ChargingScreenObserver, Handler> screenObservers = new HashMap<ChargingScreenObserver, Handler>();

    public int batteryLevel = 100;
    public int voltage;
    private boolean plugged;
    private boolean full;
    private ChargingState chargingState = ChargingState.STATE_UNKNOWN;
    private int chargingLeftMinutes;
    private final List<ChargingListener> listeners = new CopyOnWriteArrayList<ChargingListener>();
    private boolean started;

    /** Level and time of the first rise seen since the power was connected, for the rate. */
    private int firstRiseLevel = -1;
    private long firstRiseTime;
    private long millisPerPercent = DEFAULT_MILLIS_PER_PERCENT;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryIntent(intent);
        }
    };

    public static synchronized ChargingManager getInstance() {
        if (instance == null) {
            instance = new ChargingManager();
        }
        return instance;
    }

    /**
     * Registers the receivers once; the sticky ACTION_BATTERY_CHANGED they return gives the
     * current values at once.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        Intent sticky = HSApplication.getAppContext().registerReceiver(batteryReceiver, filter);
        if (sticky != null) {
            onBatteryIntent(sticky);
        }
    }

    public void startMonitoring() {
        start();
    }

    /** Stops following the battery only when no listener is left. */
    public void stop() {
        if (started && listeners.isEmpty()) {
            started = false;
            HSApplication.getAppContext().unregisterReceiver(batteryReceiver);
        }
    }

    /** Reads the sticky battery broadcast again, as the monitor does now and then. */
    public void refresh() {
        Intent sticky = HSApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            onBatteryIntent(sticky);
        }
    }

    public void addChargingListener(ChargingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChargingListener(ChargingListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ChargingListener listener) {
        addChargingListener(listener);
    }

    public void removeListener(ChargingListener listener) {
        removeChargingListener(listener);
    }

    public boolean isCharging() {
        return chargingState != ChargingState.STATE_DISCHARGING && chargingState != ChargingState.STATE_UNKNOWN;
    }

    public ChargingState getChargingState() {
        return chargingState;
    }

    /** Minutes to a full charge; 0 while full or not charging. */
    public int getChargingLeftMinutes() {
        return chargingLeftMinutes;
    }

    public int getRemainingChargeMinutes() {
        return getChargingLeftMinutes();
    }

    void onBatteryIntent(Intent intent) {
        String action = intent.getAction();
        int preLevel = batteryLevel;
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            plugged = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            plugged = false;
            full = false;
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                batteryLevel = Math.min(100, level * 100 / scale);
            }
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            full = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_FULL;
            int newVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
            if (newVoltage != voltage) {
                voltage = newVoltage;
                for (ChargingListener listener : listeners) {
                    listener.onVoltageChanged(newVoltage);
                }
            }
        } else {
            return;
        }

        ChargingState preState = chargingState;
        chargingState = stateOf(plugged, full, batteryLevel);
        if (!isCharging()) {
            firstRiseLevel = -1;
        } else if (batteryLevel > preLevel && preState != ChargingState.STATE_DISCHARGING) {
            measureRate();
        }

        int preMinutes = chargingLeftMinutes;
        chargingLeftMinutes = estimateLeftMinutes();

        if (preLevel != batteryLevel) {
            for (ChargingListener listener : listeners) {
                listener.onBatteryLevelChanged(preLevel, batteryLevel);
            }
        }
        if (preState != chargingState) {
            for (ChargingListener listener : listeners) {
                listener.onChargingStateChanged(preState, chargingState);
            }
        }
        if (preMinutes != chargingLeftMinutes) {
            for (ChargingListener listener : listeners) {
                listener.onChargingLeftMinutesChanged(chargingLeftMinutes);
                listener.onChargingRemainingTimeChanged(chargingLeftMinutes);
                listener.onRemainingTimeChanged(chargingLeftMinutes);
            }
        }
    }

    static ChargingState stateOf(boolean plugged, boolean full, int level) {
        if (!plugged) {
            return ChargingState.STATE_DISCHARGING;
        } else if (full) {
            return ChargingState.STATE_CHARGING_FULL;
        } else if (level < 80) {
            return ChargingState.STATE_CHARGING_SPEED;
        } else if (level < 100) {
            return ChargingState.STATE_CHARGING_CONTINUOUS;
        }
        return ChargingState.STATE_CHARGING_TRICKLE;
    }

    /**
     * The first rise after connecting starts the clock (the step it ends was only partly seen);
     * each later rise sets the rate to the mean time per percent since then.
     */
    private void measureRate() {
        long now = System.currentTimeMillis();
        if (firstRiseLevel < 0) {
            firstRiseLevel = batteryLevel;
            firstRiseTime = now;
        } else if (batteryLevel > firstRiseLevel) {
            millisPerPercent = (now - firstRiseTime) / (batteryLevel - firstRiseLevel);
        }
    }

    private int estimateLeftMinutes() {
        if (!isCharging() || chargingState == ChargingState.STATE_CHARGING_FULL) {
            return 0;
        }
        long millis = Math.max(1, 100 - batteryLevel) * millisPerPercent;
        return (int) Math.max(1, (millis + 59999) / 60000);
    }
}
