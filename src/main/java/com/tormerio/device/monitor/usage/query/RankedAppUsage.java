/*
 * Progress item from AppUsageQueryTask: position counts matched rows from 1, and total is the
 * cursor's row count.
 */
package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.common.HSAppUsageInfo;

public final class RankedAppUsage {
    public int position;
    public int total;
    public HSAppUsageInfo appUsage;

    public RankedAppUsage(int position, int total, HSAppUsageInfo appUsage) {
        this.position = position;
        this.total = total;
        this.appUsage = appUsage;
    }
}
