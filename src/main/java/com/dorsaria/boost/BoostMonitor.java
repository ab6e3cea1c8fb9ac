package com.dorsaria.boost;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tormerio.app.framework.HSApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device readings for the toolbar and the CPU cooler: battery level and CPU temperature.
 */
public class BoostMonitor {
    private static final BoostMonitor instance = new BoostMonitor();

    /** elapsedRealtime of the last temperature read; CpuTemperatureManager keeps it. */
    public long lastFetchTime = -30001L;
    public float temperature;

    public static BoostMonitor getInstance() {
        return instance;
    }

    private static Intent batteryIntent() {
        return HSApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Battery percentage from the sticky battery broadcast, 0 when there is none. */
    public int getBatteryLevel() {
        Intent intent = batteryIntent();
        if (intent == null) return 0;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : 0;
    }

    /**
     * The warmest thermal zone in degrees Celsius; where the zones can't be read, the battery's
     * temperature.
     */
    public float readCpuTemperature() {
        float max = 0f;
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones != null) {
            for (File zone : zones) {
                if (!zone.getName().startsWith("thermal_zone")) continue;
                try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                    float value = Float.parseFloat(reader.readLine().trim());
                    // Zones report millidegrees, a few whole degrees.
                    if (value > 1000f) value /= 1000f;
                    if (value > max && value < 150f) max = value;
                } catch (Exception ignored) {
                }
            }
        }
        if (max > 0f) return max;
        Intent intent = batteryIntent();
        return intent == null ? 0f : intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
