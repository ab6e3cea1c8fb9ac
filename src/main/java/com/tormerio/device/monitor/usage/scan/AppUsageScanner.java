package com.tormerio.device.monitor.usage.scan;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.selvivo.util.Threads;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Finds the installed apps that ran in the last day (usage stats) and ranks them by their time
 * in the foreground, most used first. The scan runs in the background; its result reaches the
 * callback on the main thread unless reset() came in between.
 */
public final class AppUsageScanner {
    private static final AppUsageScanner INSTANCE = new AppUsageScanner();
    private static final long RECENT_MILLIS = 24 * 3600 * 1000L;

    /** Which installed apps the scan considers; null means all. */
    public HSAppFilter appFilter;
    private int scanId;

    public static AppUsageScanner getInstance() {
        return INSTANCE;
    }

    /** Clears the filter and drops the results of scans still running. */
    public synchronized void reset() {
        appFilter = null;
        scanId++;
    }

    public synchronized void startScan(final UsageQueryCallback callback) {
        final HSAppFilter filter = appFilter;
        final int id = ++scanId;
        Threads.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<HSAppUsageInfo> ranked = rankRunningApps(filter);
                Threads.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (id == scanId) {
                            callback.onScanSucceeded(ranked);
                        }
                    }
                }, 0);
            }
        });
    }

    static List<HSAppUsageInfo> rankRunningApps(HSAppFilter filter) {
        long now = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) HSApplication.getAppContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        // Empty without the usage-access permission.
        final Map<String, UsageStats> stats = usageStatsManager.queryAndAggregateUsageStats(now - RECENT_MILLIS, now);
        List<HSAppUsageInfo> running = new ArrayList<>();
        for (HSAppUsageInfo app : AppInfoProvider.queryAppInfos(HSAppUsageInfo.class, filter)) {
            UsageStats usage = stats.get(app.getPackageName());
            if (usage != null && usage.getTotalTimeInForeground() > 0) {
                running.add(app);
            }
        }
        Collections.sort(running, new Comparator<HSAppUsageInfo>() {
            @Override
            public int compare(HSAppUsageInfo lhs, HSAppUsageInfo rhs) {
                return Long.compare(stats.get(rhs.getPackageName()).getTotalTimeInForeground(),
                        stats.get(lhs.getPackageName()).getTotalTimeInForeground());
            }
        });
        return running;
    }
}
