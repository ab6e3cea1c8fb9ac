/*
 * Listener the monitor attaches to each scan it starts. On either outcome it clears the monitor's
 * scanner field and releases the Handler obtained for the listener. On success it first syncs the
 * stored records and ignores any failure.
 */
package com.tormerio.device.monitor.usage.tracking;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.utils.HandlerUtils;
import com.tormerio.device.monitor.usage.store.AppUsageStore;

import java.util.List;

final class UsageMonitor$3 implements UsageScanner.ResultListener {
    final UsageMonitor monitor;

    UsageMonitor$3(UsageMonitor monitor) {
        this.monitor = monitor;
    }

    public final void onSucceeded(List<HSAppUsageInfo> userAppAppsInfoList, long totalTraffic) {
        try {
            AppUsageStore.getInstance().syncRecords();
        } catch (Exception e) {
        }
        this.monitor.scanner = null;
        HandlerUtils.releaseHandler();
    }

    public final void onError(int errorType, String message) {
        new StringBuilder("code:").append(errorType).append(" msg:").append(message);
        this.monitor.scanner = null;
        HandlerUtils.releaseHandler();
    }
}
