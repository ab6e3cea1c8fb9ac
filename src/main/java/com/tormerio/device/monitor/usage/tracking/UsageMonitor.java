/*
 * Singleton that runs a usage scan periodically on its own HandlerThread. Message 100 triggers a
 * tick, which starts a new UsageScanner if none is running and schedules the next tick. One
 * pending message therefore drives the loop for as long as monitoring is true. start2 sends the
 * first message, and the constructor calls it when the saved preference enables monitoring.
 */
package com.tormerio.device.monitor.usage.tracking;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.preferences.PreferenceHelper;
import com.tormerio.device.common.BatteryInfo;
import com.tormerio.device.common.utils.HandlerUtils;
import com.tormerio.device.monitor.usage.AppUsageRecorder;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UsageMonitor {
    public UsageScanner scanner;
    public final AtomicBoolean monitoring;
    private Handler.Callback messageCallback;
    private HandlerThread handlerThread;
    public Handler handler;

    private UsageMonitor() {
        monitoring = new AtomicBoolean(false);
        messageCallback = new Handler.Callback() {
            public final boolean handleMessage(Message msg) {
                if (UsageMonitor.this.monitoring.get()) {
                    // Drops any other queued tick, so only the one scheduled below stays pending.
                    UsageMonitor.this.handler.removeCallbacksAndMessages(null);
                    new StringBuilder("isMonitoring:").append(UsageMonitor.this.monitoring);
                    // A scan still running from the previous tick is left alone, and no second
                    // scan starts.
                    if ((UsageMonitor.this.scanner == null) || !UsageMonitor.this.scanner.running.get()) {
                        UsageMonitor.this.scanner = new UsageScanner();
                        // The Handler comes from HandlerUtils and is released by UsageMonitor$3
                        // when the scan ends. It is registered before the scan thread starts so
                        // the scan's outcome can reach it.
                        UsageMonitor.this.scanner.listeners.put(new UsageMonitor$3(UsageMonitor.this), HandlerUtils.obtainHandler());
                        UsageScanner startedScanner = UsageMonitor.this.scanner;
                        // Sets running before the thread starts, because UsageScanner$1 stops
                        // early and reports nothing while running is false.
                        if (startedScanner.running.compareAndSet(false, true)) {
                            startedScanner.tasks.clear();
                            new Thread(new UsageScanner$1(startedScanner)).start();
                        }
                    }
                    // Schedules the next scan, also while one is still running; the interval is
                    // configured in minutes.
                    UsageMonitor.this.handler.sendEmptyMessageDelayed(100, ConfigManager.getInt(30, new String[]{"AppUsageMonitor", "MonitorFrequencyInMin"}) * 60 * 1000);
                }
                return true;
            }
        };
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread(this.getClass().getName());
        }
        // The handler must exist before start2 below, which sends nothing while it is null.
        if (!this.handlerThread.isAlive()) {
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper(), this.messageCallback);
        }
        if (PreferenceHelper.create(HSApplication.getAppContext(), "AppUsageMonitor").getBoolean("AppUsage_Monitor_Enable", false)) {
            start2();
        }
        new Thread(new Runnable() {
            public final void run() {
                AppUsageRecorder.init();
            }
        }).start();
        BatteryInfo.BatteryInfoHolder.getInstance();
    }

    public static void setMonitorEnabled(boolean enabled) {
        // Only writes the preference. The constructor reads it, and nothing here starts or stops
        // the monitor.
        PreferenceHelper.create(HSApplication.getAppContext(), "AppUsageMonitor").putBoolean("AppUsage_Monitor_Enable", enabled);
    }

    public final void start2() {
        if ((this.monitoring.compareAndSet(false, true)) && (this.handler != null)) {
            this.handler.sendMessage(this.handler.obtainMessage(100));
        }
    }

    public static final class InstanceHolder {
        private static final UsageMonitor INSTANCE = new UsageMonitor();

        public static UsageMonitor getInstance() {
            return INSTANCE;
        }
    }
}
