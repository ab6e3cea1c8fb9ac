/*
 * Runs one usage scan against a UsageScanner's shared listener map and running flag. It loads the
 * app list from AppInfoProvider, keeps the apps with recorded usage, and may fill in their traffic
 * from the store. It then splits each uid's traffic among its apps, saves the list and posts it to
 * every listener. Delivering a result and reporting an error both go through a compareAndSet of
 * running from true to false, so whichever comes first wins and the other does nothing. Any
 * exception, including a failed save, ends in notifyError with code 4.
 */
package com.tormerio.device.monitor.usage.tracking;

import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.AppUsageRecorder;
import com.tormerio.device.monitor.usage.store.AppUsageStore;
import com.tormerio.device.monitor.usage.tracking.UsageScanner.ResultListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class UsageDispatcher$1 implements Runnable {
    final UsageScanner dispatcher;
    final HSAppFilter filter;
    final AppUsageStore.UsageExtraInfo options;

    UsageDispatcher$1(UsageScanner dispatcher, AppUsageStore.UsageExtraInfo options) {
        this.dispatcher = dispatcher;
        this.filter = null;
        this.options = options;
    }

    public final void run() {
        try {
            long totalTraffic;
            List<HSAppUsageInfo> usageInfos = new ArrayList<HSAppUsageInfo>();
            List appInfos = AppInfoProvider.getAppInfos(HSAppUsageInfo.class, this.filter);
            // With no apps there is nothing to save, so listeners get an empty list and a traffic
            // total of 0.
            if (appInfos.size() == 0) {
                // Reports only if the scan is still marked running; an earlier error or cancel has
                // already cleared the flag and told the listeners.
                if (this.dispatcher.running.compareAndSet(true, false)) {
                    Iterator<ResultListener> listenerIterator = this.dispatcher.listeners.keySet().iterator();
                    while (listenerIterator.hasNext()) {
                        ResultListener listener = listenerIterator.next();
                        Handler handler = this.dispatcher.listeners.get(listener);
                        // The map is concurrent, so get can return null if the listener was
                        // removed after the key set was read.
                        if (handler != null) {
                            handler.post(new PostScanResultRunnable(this.dispatcher, listener, usageInfos, 0));
                        }
                    }
                    // Runs after the posts. Running is already false, so the cancel inside
                    // finish() reports nothing. Clearing the listeners does not touch the
                    // runnables already posted, which hold their own listener.
                    this.dispatcher.finish();
                }
            } else {
                AppUsageRecorder.prepare();
                List<HSAppUsageInfo> trafficInfos = new ArrayList<HSAppUsageInfo>();
                Iterator appIterator = appInfos.iterator();
                while (appIterator.hasNext()) {
                    HSAppUsageInfo info = ((HSAppUsageInfo) appIterator.next());
                    long recordedUsage = AppUsageRecorder.getRecordedUsage(info.getPackageName());
                    // Apps with recorded usage of 0 or less are left out of both lists and of the
                    // saved data, though they still count toward the total below.
                    if (recordedUsage > 0) {
                        info.recordedUsage = recordedUsage;
                        // On a first launch no traffic is calculated, so trafficInfos stays empty.
                        if (!this.options.isFirstLaunch) {
                            trafficInfos.add(info);
                        }
                        usageInfos.add(info);
                    }
                }
                new StringBuilder("load from XTguid succeed:").append(usageInfos.size()).append(" usageExtraInfo.isFirstLaunch:").append(this.options.isFirstLaunch);
                if (!this.options.isFirstLaunch) {
                    if (this.options.needCalTraffic) {
                        try {
                            // A failure here is ignored, and the apps keep whatever traffic they
                            // already had.
                            AppUsageStore.getInstance().calTrafficData(trafficInfos);
                        }
                        catch (Exception e) {
                        }
                    }
                }
                new StringBuilder("calTrafficData from db succeed:").append(trafficInfos.size());
                appIterator = appInfos.iterator();
                // Summed once per uid over every loaded app and before the per-uid split, so it is
                // not the sum of the saved values.
                totalTraffic = 0;
                SparseBooleanArray countedUids = new SparseBooleanArray();
                while (appIterator.hasNext()) {
                    HSAppUsageInfo appInfo = (HSAppUsageInfo) appIterator.next();
                    if (!countedUids.get(appInfo.getUid())) {
                        countedUids.put(appInfo.getUid(), true);
                        totalTraffic = (appInfo.mobileTraffic + totalTraffic);
                    }
                }
                new StringBuilder("App Mobile Usage Monitor onSucceeded:").append(usageInfos.size());
                // A failure here skips saving and is reported as an error.
                try {
                    // Apps sharing a uid split that uid's traffic.
                    SparseIntArray uidCounts = AppUsageRecorder.countAppsPerUid(usageInfos);
                    Iterator<HSAppUsageInfo> usageIterator = usageInfos.iterator();
                    while (usageIterator.hasNext()) {
                        HSAppUsageInfo info = usageIterator.next();
                        // Long division drops the remainder: 1000 on a uid with 3 apps leaves 333
                        // per app. The counts come from usageInfos, the same list being divided.
                        info.mobileTraffic = (info.mobileTraffic / ((long) uidCounts.get(info.getUid())));
                    }
                    AppUsageStore.getInstance().saveMobileUsage(usageInfos, this.options);
                }
                catch (Exception e) {
                    // Rethrown to the outer catch, so listeners get error code 4 instead of a
                    // result.
                    throw e;
                }
                if (this.dispatcher.running.compareAndSet(true, false)) {
                    Iterator<ResultListener> listenerIterator = this.dispatcher.listeners.keySet().iterator();
                    while (listenerIterator.hasNext()) {
                        ResultListener listener = listenerIterator.next();
                        Handler handler = this.dispatcher.listeners.get(listener);
                        if (handler != null) {
                            handler.post(new PostScanResultRunnable(this.dispatcher, listener, usageInfos, totalTraffic));
                        }
                    }
                    this.dispatcher.finish();
                }
            }
        }
        catch (Exception e) {
            // Prints the stack trace, then reports code 4 through notifyError, which does nothing
            // if the scan has already ended.
            ThrowableExtension.printStackTrace(e);
            this.dispatcher.notifyError(4, e.getMessage());
            new StringBuilder("AppMobile UsageMonitor Exception:").append(e.getMessage());
        }
    }
}
