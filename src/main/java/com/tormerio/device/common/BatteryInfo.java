/*
 * Keeps the latest battery readings from ACTION_BATTERY_CHANGED broadcasts and estimates battery
 * wear from the kernel's full-charge value. The single instance is created on the first call to
 * BatteryInfoHolder.getInstance. It reads the design capacity during field initialisation, then
 * registers a receiver that overwrites the package-visible fields on each broadcast.
 * getChargeRatio compares the sysfs full-charge figure with that design capacity.
 */
package com.tormerio.device.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class BatteryInfo {

    /**
     * These defaults stand until the first broadcast; because ACTION_BATTERY_CHANGED is sticky,
     * registration normally delivers the current state right away.
     */
    float batteryPercent = 100.0F;
    int level = -1;
    int scale = -1;
    int voltage = -1;
    int temperature = -1;
    /**
     * Read once during construction; it is 0 when the PowerProfile lookup fails.
     */
    int designCapacity = readBatteryCapacity();
    String technology = "Unknown";

    private BatteryInfo() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the application context without a handler, so onReceive runs on the main
        // thread; the receiver is not kept in a field and is not unregistered here.
        HSApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    level = intent.getIntExtra("level", -1);
                    scale = intent.getIntExtra("scale", -1);
                    voltage = intent.getIntExtra("voltage", -1);
                    temperature = intent.getIntExtra("temperature", -1);
                    // technology becomes null when the broadcast lacks that extra.
                    technology = intent.getStringExtra("technology");
                    // The percentage is recomputed only for valid readings; for example level 45
                    // and scale 50 give 100*45/50 = 90.0.
                    if (level >= 0 && scale > 0) {
                        batteryPercent = 100 * level / (float) scale;
                    }
                }
            }
        }, filter);
    }

    private static int readBatteryCapacity() {
        double batteryCapacity = 0;
        try {
            // PowerProfile is a hidden framework class reached by reflection; its battery.capacity
            // entry is the design capacity in mAh, returned as a Double.
            Object mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(HSApplication.getAppContext());
            batteryCapacity = (Double)Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower",String.class).invoke(mPowerProfile_,"battery.capacity");
        }
        catch(Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("e:").append(e.getMessage());
        }
        // Truncates toward zero, so 3000.7 becomes 3000.
        return Double.valueOf(batteryCapacity).intValue();
    }


    /**
     * @return ratio of the battery's full charge value to its design capacity,
     * or 1 when it cannot be determined.
     */
    public final float getChargeRatio() {
        File chargeFullValueFile = new File("/sys/class/power_supply/battery/charge_full");
        float ratio =  1.0F;

        if (chargeFullValueFile.exists()) {
            String line = null;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(chargeFullValueFile));
                line = br.readLine();
            } catch (Exception e) {
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            if (line != null) {
                long realValue = 0;
                try {
                    // The sysfs value is in microampere-hours, so dividing by 1000 matches the mAh
                    // design capacity: 2850000 becomes 2850, and with a design capacity of 3000
                    // the ratio is 0.95. A non-numeric line leaves realValue at 0 and the ratio at
                    // 1.
                    realValue = Long.parseLong(line) / 1000;
                } catch (NumberFormatException ignored) {
                }
                if (realValue > 0 && designCapacity > 0) {
                    ratio = realValue / (float)designCapacity;
                }
            }
        }
        // Keeps the returned ratio positive.
        if (ratio <= 0) {
            ratio = 1.0F;
        }
        return ratio;
    }

    public static final class BatteryInfoHolder {
        /**
         * Created when BatteryInfoHolder is first initialised, which also registers the receiver
         * at that moment.
         */
        private static final BatteryInfo instance = new BatteryInfo();

        public static BatteryInfo getInstance() {
            return instance;
        }
    }
}
