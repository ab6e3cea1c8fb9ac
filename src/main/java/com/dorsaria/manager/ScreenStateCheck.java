/*
 * Runs on ScreenStateMonitor's scheduler every second. It records the check time and, when
 * PowerManager's screen state differs from the monitor's screenOn flag, updates the flag and sends
 * message 1 (screen on) or 2 (screen off) to the monitor's handler, which posts the matching
 * event.
 */
package com.dorsaria.manager;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;

import com.tormerio.app.framework.HSApplication;

public final class ScreenStateCheck implements Runnable {
    final ScreenStateMonitor monitor;

    public ScreenStateCheck(ScreenStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.lastCheckTime = System.currentTimeMillis();
        PowerManager pm = (PowerManager)HSApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        // Only changes send messages. The flag starts false, so a screen that is already on at the
        // first check sends one screen-on message, while a screen that is already off sends none.
        if (pm.isScreenOn() && !monitor.screenOn) {
            monitor.screenOn = true;
            Message message = new Message();
            message.what = 1;
            // sendMessage hands the change from the scheduler thread to the thread of the
            // monitor's handler.
            monitor.handler.sendMessage(message);
        }
        if (!pm.isScreenOn() && monitor.screenOn) {
            monitor.screenOn = false;
            Message message = new Message();
            message.what = 2;
            monitor.handler.sendMessage(message);
        }
    }
}
