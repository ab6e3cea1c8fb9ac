/*
 * Holds at most one pending Runnable and runs it on the next user-present broadcast, unless the
 * timeout message clears it first. schedule replaces the pending action and restarts the timeout.
 * The shared receiver also asks ChargingImproverManager to try its alert on each unlock while
 * charging.
 */
package com.tormerio.chargingreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingimprover.ChargingImproverManager;

public final class UserPresentRunner {

    static boolean registered;

    /**
     * Both the report and the improver call this; the receiver is registered once.
     */
    public static void registerUserPresent() {
        // The first call sets this flag, even if registration then fails; later callers return
        // immediately.
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            HSApplication.getAppContext().registerReceiver(userPresentReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs and clears the pending action first, then the improver alert check, on every
     * user-present broadcast.
     */
    private static BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }

            ChargingImproverManager manager = ChargingImproverManager.getInstance();
            if (ChargingManager.getInstance().isCharging()) {
                manager.tryShowAlert(true);
            }
        }
    };

    /**
     * A single slot; a newer schedule call overwrites an older action that has not run yet.
     */
    private static Runnable pendingAction = null;
    /**
     * Runs on the main looper; message 0 is the timeout that discards the pending action.
     */
    private static Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pendingAction = null;
                    break;
                default: break;
            }
        }
    };

    /**
     * Example: schedule(A, 5000) and then, 2 s later, schedule(B, 10000). A is discarded, and
     * clearing the earlier message keeps it from wiping B early, so B waits up to 10 s for unlock.
     */
    public static void schedule(Runnable onUserPresent, long timeoutMillis) {
        pendingAction = onUserPresent;

        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.sendEmptyMessageDelayed(0, timeoutMillis);
    }

}
