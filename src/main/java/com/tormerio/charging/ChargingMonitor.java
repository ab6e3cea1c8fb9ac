package com.tormerio.charging;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While the charging screen watches the screen, re-reads the battery once a minute so the level
 * and the minutes left stay fresh between system broadcasts. future is the running schedule.
 */
public final class ChargingMonitor {
    public static final class Holder {
        private static final ChargingMonitor INSTANCE = new ChargingMonitor();

        public static ChargingMonitor getInstance() {
            return INSTANCE;
        }
    }

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Future<?> future;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ChargingManager.getInstance().refresh();
        }
    };

    /** Refreshes now and restarts the one-minute schedule. */
    public synchronized void update() {
        if (future != null) {
            future.cancel(false);
        }
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(refreshTask);
            }
        }, 0, 1, TimeUnit.MINUTES);
    }
}
