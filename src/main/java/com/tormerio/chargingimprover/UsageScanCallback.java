/*
 * Receives the usage scan results requested in ChargingImproverActivity.onCreate and adds each
 * reported app's package name to memoryItems as an HSAppMemory entry.
 */
package com.tormerio.chargingimprover;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.scan.UsageQueryCallback;

import java.util.List;

final class UsageScanCallback implements UsageQueryCallback {
    final ChargingImproverActivity activity;

    UsageScanCallback(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanSucceeded(final List<HSAppUsageInfo> list) {
        ChargingImproverActivity.class.getSimpleName();
        new StringBuilder("scan success : ").append(list.size());
        // Results that arrive after the scan animation has ended are ignored, so the displayed
        // list and count stay as shown.
        if (activity.scanSkipped) {
            return;
        }
        for (final HSAppUsageInfo hsAppUsageInfo : list) {
            activity.memoryItems.add(new HSAppMemory(hsAppUsageInfo.getPackageName()));
        }
    }
}
