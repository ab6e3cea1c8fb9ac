/*
 * Returns the CPU temperature in whole degrees from a lazily created singleton, and offers static
 * helpers that pick a notification icon for a temperature and a random scan duration. The last
 * fetch time and the last reading are stored on the shared BoostMonitor instance, so every caller
 * shares one refresh throttle: a new sensor read happens only when more than 30 seconds have
 * passed since the previous one.
 */
package com.dorsaria.cpucooler;

import android.os.SystemClock;

import com.dorsaria.boost.BoostMonitor;
import com.dorsaria.cpucooler.settings.TemperatureUnits;
import com.dorsaria.ledflashlight.panel.R;

import java.util.ArrayList;
import java.util.List;

public class CpuTemperatureManager {
    private static volatile CpuTemperatureManager instance;
    private float cachedTemperature;
    private List<String> history;

    private CpuTemperatureManager() {
        this.history = new ArrayList<String>();
    }

    /**
     * Only the number is compared, against 40 and 30: 40 or more gives red, 30 to 39 gives yellow,
     * and anything lower gives green. For example, 35 returns the yellow icon.
     */
    public static int getTemperatureIcon(final int celsius) {
        TemperatureUnits.isFahrenheitOverridden();
        if (celsius >= 40) {
            return R.drawable.cpu_cooler_notification_red_svg;
        }
        if (celsius >= 30) {
            return R.drawable.cpu_cooler_notification_yellow_svg;
        }
        return R.drawable.cpu_cooler_notification_green_svg;
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock stops two threads from creating separate instances.
     */
    public static CpuTemperatureManager getInstance() {
        if (instance == null) {
            synchronized (CpuTemperatureManager.class) {
                if (instance == null) {
                    instance = new CpuTemperatureManager();
                }
            }
        }
        return instance;
    }

    public static int randomScanDuration() {
        // Math.random is in [0, 1), so the sum runs from 2.0 to just under 7.0, and truncation
        // yields an integer from 2 to 6.
        return (int) (2.0 + Math.random() * 5.0);
    }

    public final int getCpuTemperatureCelsius() {
        final BoostMonitor boostMonitor = BoostMonitor.getInstance();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot, including deep sleep, so changes to the wall clock
        // cannot shorten or stretch this interval.
        final long sinceLastFetch = elapsedRealtime - boostMonitor.lastFetchTime;
        new StringBuilder("getCpuTemperatureCelsius(): ").append(sinceLastFetch).append(" ms since last CPU temperature fetch");
        // Refresh the reading at most once every 30 seconds
        if (sinceLastFetch > 30000L) {
            boostMonitor.lastFetchTime = elapsedRealtime;
            boostMonitor.temperature = boostMonitor.readCpuTemperature();
        }
        // The float reading is also kept in cachedTemperature before rounding; for example, 41.5
        // becomes 42.
        return Math.round(this.cachedTemperature = boostMonitor.temperature);
    }
}
