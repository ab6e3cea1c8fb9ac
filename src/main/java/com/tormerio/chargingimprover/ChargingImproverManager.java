package com.tormerio.chargingimprover;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.UserPresentRunner;
import com.tormerio.chargingreport.utils.KeyguardUtils;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.PreferenceStore;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * A facade to interact with charging-improver.
 *
 * Call {@code setCallback} to link your implementation of {@link ImproverCallback}.
 */
public class ChargingImproverManager {

    private static final String TAG = ChargingImproverManager.class.getSimpleName();

    /**
     * The implementation of this facade.
     */
    ImproverCallback callback;

    /**
     * Listens for changes of the charging state.
     */
    private ChargingManager.ChargingListener chargingStateListener = new ChargingManager.ChargingListener() {
        // Only state changes are handled. Mode and level updates are ignored.
        @Override
        public void onChargingStateChanged(ChargingManager.ChargingState oldState, ChargingManager.ChargingState newState) {
            // Moving from STATE_DISCHARGING to any state with a higher ordinal counts as plugging
            // in. The show flag is cleared, the alert and improver are tried, and an hourly
            // re-check is queued. Returning to discharging cancels all queued re-checks.
            if (newState.ordinal() > ChargingManager.ChargingState.STATE_DISCHARGING.ordinal() && oldState == ChargingManager.ChargingState.STATE_DISCHARGING) {
                ChargingImproverPrefs.setShowFlag(false);
                tryShowAlert(false);
                tryShowImproverIfReady();
                // 3600000 ms is one hour.
                periodicHandler.sendEmptyMessageDelayed(0, 3600000);
            } else if (newState == ChargingManager.ChargingState.STATE_DISCHARGING && oldState.ordinal() > ChargingManager.ChargingState.STATE_DISCHARGING.ordinal()) {
                periodicHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * The lazy-holder to singleton.
     */
    private static final class InstanceHolder {
        /**
         * The JVM initializes INSTANCE on the first getInstance call, once and without explicit
         * locking.
         */
        private static final ChargingImproverManager INSTANCE = new ChargingImproverManager();
    }

    /**
     * @return The singleton instance of ChargingImproverManager.
     */
    public static ChargingImproverManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set the implementation of the callbacks.
     *
     * @param callback The implementation of this facade.
     */
    public final synchronized void setCallback(ImproverCallback callback) {
        // ChargingManager keeps the state listener once however often this is called. While
        // charging, the improver is tried at once instead of waiting for a state change.
        this.callback = callback;
        UserPresentRunner.registerUserPresent();
        ChargingManager.getInstance().startMonitoring();
        ChargingManager.getInstance().addListener(chargingStateListener);
        if (ChargingManager.getInstance().isCharging()) {
            tryShowImproverIfReady();
        }
    }

    /**
     * An wrapper around track events.
     *
     * @param eventName The target tracking event name.
     * @param pairs The key-value pairs from the tracking event, followed by string value.
     */
    public final void trackEvent(String eventName, String... pairs) {
        // Events are dropped while no callback is set.
        if (callback != null) {
            callback.trackEvent(eventName, pairs);
        }
    }

    /**
     * Shows the improver if a charger is plugged in, the battery is charging and
     * the callback allows it. While charging, this is re-checked every hour.
     */
    private void tryShowImproverIfReady() {
        // All three checks return false without a callback, so nothing is shown then.
        if (isPluggedIn() && isBatteryCharging() && isUnlockAllowed()) {
            if (callback != null) {
                callback.showImprover();
            }
        }
    }

    /**
     * @return {@code true} if a charger or AC is plugged.
     */
    private boolean isPluggedIn() {
        return callback != null ? callback.isPluggedIn() : false;
    }

    /**
     * @return {@code true} if the battery is charging.
     */
    private boolean isBatteryCharging() {
        return callback != null ? callback.isCharging() : false;
    }

    /**
     * @return {@code true} if the callback reports the improver as eligible.
     */
    private boolean isUnlockAllowed() {
        return callback != null ? callback.isEligible() : false;
    }

    /**
     * Tries to launch the charging improver activity.
     *
     * @param isUnlock {@code true} if triggered by unlocking the screen, {@code false} if by plugging in.
     */
    public final void tryShowAlert(boolean isUnlock) {
        // Gates in order: plugged in and charging, not locked, at least getIntervalHours hours
        // since the first launch, then the minute interval since the last show.
        // Without a callback the hour gate is 0 and always passes.
        if (isPluggedIn() && isBatteryCharging() && !KeyguardUtils.isKeyguardLocked(HSApplication.getAppContext(), false)) {
            if (System.currentTimeMillis() - HSApplication.getInstallTime() >= 3600 * 1000L * (callback != null ? callback.getIntervalHours() : 0)) {
                // Defaults to 5 minutes without a callback.
                int interval = 5;
                ChargingImproverManager manager = (InstanceHolder.INSTANCE);
                if (manager.callback != null) {
                    interval = manager.callback.getIntervalMinutes();
                }
                // -1 when never shown, so the elapsed time is huge and the interval counts as
                // reached.
                long lastShown = PreferenceStore.getDefault().getLong("PREF_KEY_LAST_SHOW_CHARGING_IMPROVER_TIME_MILLIS", -1L);
                // For example, interval 5 requires more than 300000 ms since the last show.
                boolean hasReachInterval = System.currentTimeMillis() - lastShown > 60 * 1000L * interval;
                // Unlock triggers also need either no improver showing or a cleared show flag.
                // They also need either not eligible or the lock screen enabled. Plug-in triggers
                // skip both conditions.
                if (hasReachInterval && ChargingImproverPrefs.isEnabled()
                        && (!isUnlock || (callback != null ? !callback.isShowing() : true)
                                || !PreferenceStore.getDefault().getBoolean("PREF_KEY_CHARGING_SHOW_FLAG", false))
                        && (!isUnlock || !isUnlockAllowed() || (callback != null ? callback.isLockScreenEnabled() : false))) {
                    EventManager.post("show_charging_improver");
                    try {
                        Intent intent = new Intent(HSApplication.getAppContext(), ChargingImproverActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("intent_extras_from", isUnlock ? "unlock" : "plugin");
                        android.support.v4.content.ContextCompat.startActivity(HSApplication.getAppContext(), intent, null);
                        // Stored only after startActivity returns, so a failed launch does not
                        // delay the next attempt.
                        PreferenceStore.getDefault().putLong("PREF_KEY_LAST_SHOW_CHARGING_IMPROVER_TIME_MILLIS", System.currentTimeMillis());
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        }
    }

    /**
     * To notify Charging-Improver to show up the result page.
     *
     * @param hasOptimised If at least one app is cleared.
     * @param memoryItems The list of memory-cleared applications.
     */
    public final void showResult(boolean hasOptimised, List<HSAppMemory> memoryItems) {
        // Dropped while no callback is set.
        if (callback != null) {
            callback.showResult(hasOptimised, memoryItems);
        }
    }

    /**
     * @return the callback's active state, or {@code false} without a callback.
     */
    public final boolean isActive() {
        if (callback != null) {
            return callback.isActive();
        }
        return false;
    }

    /**
     * Asks the callback to reset charging-improver.
     */
    public final void onReset() {
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * Re-checks every hour whether the improver can be shown.
     */
    private static Handler periodicHandler = new Handler() {
        // Each message reschedules itself one hour later. The loop runs until the handler's
        // messages are removed on discharge. The no-argument Handler binds to the looper of the
        // thread that initializes this class.
        @Override
        public void handleMessage(Message msg) {
            getInstance().tryShowImproverIfReady();
            sendEmptyMessageDelayed(0, 3600000L);
        }
    };
}
