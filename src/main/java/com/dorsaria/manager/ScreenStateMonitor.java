/*
 * A single shared monitor that turns the screen's power state into app events. start schedules
 * ScreenStateCheck once per second on one background thread; the check flips screenOn and sends a
 * message when the state changes; and handler turns message 1 into ACTION_SCREEN_ON and message 2
 * into ACTION_SCREEN_OFF. PhoneStateReceiver listens for the screen-off event to stop the flash
 * blinking.
 */
package com.dorsaria.manager;

import android.os.Handler;
import android.os.Message;

import com.tormerio.commons.events.EventManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ScreenStateMonitor {
    public boolean screenOn;
    long lastCheckTime;
    public ScheduledExecutorService scheduler;

    /**
     * new Handler() binds to the looper of the thread that first calls
     * SingletonHolder.getInstance, since that call creates the monitor; a thread without a looper
     * would throw here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    EventManager.post("ACTION_SCREEN_ON");
                    break;
                case 2:
                    EventManager.post("ACTION_SCREEN_OFF");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ScreenStateMonitor() {}

    /**
     * Checks the screen state every second on the scheduler; later calls do nothing.
     */
    public synchronized void start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // An initial delay of 0 runs the first check at once; if a check throws,
            // ScheduledExecutorService cancels all later runs.
            scheduler.scheduleAtFixedRate(new ScreenStateCheck(this), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Holder-class pattern: INSTANCE is built the first time SingletonHolder is used, and class
     * initialization runs only once.
     */
    public static final class SingletonHolder {
        private static final ScreenStateMonitor INSTANCE = new ScreenStateMonitor();

        public static ScreenStateMonitor getInstance() {
            return INSTANCE;
        }
    }
}
