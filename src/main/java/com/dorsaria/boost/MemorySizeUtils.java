/*
 * Converts a percentage into bytes of total memory, asking ActivityManager for the total on every
 * call.
 */
package com.dorsaria.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.HSApplication;

public final class MemorySizeUtils {
    /** The given share of the device's total memory, in bytes. */
    public static long percentageToBytes(int percentage) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) HSApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Dividing first keeps the product small; the remainder bytes below 1% are dropped.
        return info.totalMem / 100 * percentage;
    }
}
