package com.tormerio.device.monitor.usage.scan;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.List;

/**
 * Receives a usage scan's result on the main thread.
 */
public interface UsageQueryCallback {
    void onScanSucceeded(List<HSAppUsageInfo> apps);
}
