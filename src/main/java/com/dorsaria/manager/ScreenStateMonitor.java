package com.dorsaria.manager;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Last known screen state. ScreenStateCheck sends what=1 on off→on and 2 on on→off, and the
 * handler turns these into named events.
 */
public final class ScreenStateMonitor {
    public boolean screenOn;
    long lastCheckTime;
    public ScheduledExecutorService scheduler;

    /**
     * Without a looper argument, this handler binds to the thread that first loads
     * SingletonHolder, so that thread needs a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    com.tormerio.commons.e.a_2.a("ACTION_SCREEN_ON");
                    break;
                case 2:
                    com.tormerio.commons.e.a_2.a("ACTION_SCREEN_OFF");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ScreenStateMonitor() {}

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    public static final class SingletonHolder {
        private static final ScreenStateMonitor INSTANCE = new ScreenStateMonitor();

        public static ScreenStateMonitor getInstance() {
            return INSTANCE;
        }
    }
}
