/*
 * Runs one scan for a UsageScanner on its own thread. It loads the app list and copies start time,
 * launch count and foreground time from AppInfoCache onto it. It then starts one UsageLoadTask per
 * app and keeps each task in the scanner's list so cancel can stop it. Each task's callback counts
 * finished results; the one that brings the count up to the number of apps splits traffic per uid,
 * saves the list and posts it to every listener. The scanner's running flag decides the outcome:
 * if a task error or a cancel clears it first, no result is delivered.
 */
package com.tormerio.device.monitor.usage.tracking;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.async.AsyncTask2;
import com.tormerio.device.common.utils.AppInfoCache;
import com.tormerio.device.monitor.usage.AppUsageRecorder;
import com.tormerio.device.monitor.usage.store.AppUsageStore;
import com.tormerio.device.monitor.usage.tracking.UsageScanner.ResultListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class UsageScanner$1 implements Runnable {
    final HSAppFilter filter;
    final UsageScanner scanner;

    UsageScanner$1(UsageScanner scanner) {
        this.scanner = scanner;
        this.filter = null;
    }

    public final void run() {
        try {
            final AtomicLong totalTraffic = new AtomicLong(0);
            final AtomicInteger finishedCount = new AtomicInteger(0);
            final List<HSAppUsageInfo> usageInfos = new ArrayList<HSAppUsageInfo>();
            List appInfos = AppInfoProvider.getAppInfos(HSAppUsageInfo.class, this.filter);
            List<HSAppUsageInfo> cachedInfos = AppInfoCache.load(HSAppUsageInfo.class, this.filter);
            // Copy the stored values onto the freshly loaded app infos.
            Iterator<HSAppUsageInfo> cachedIterator = cachedInfos.iterator();
            while (cachedIterator.hasNext()) {
                HSAppUsageInfo cachedInfo = cachedIterator.next();
                Iterator appIterator = appInfos.iterator();
                while (appIterator.hasNext()) {
                    HSAppUsageInfo appInfo = ((HSAppUsageInfo) appIterator.next());
                    // Matched by package name, with every loaded entry compared to every cached
                    // entry; if several cached entries match, the last one's values stay.
                    if (TextUtils.equals(appInfo.getPackageName(), cachedInfo.getPackageName())) {
                        appInfo.setStartTime(cachedInfo.getStartTime());
                        appInfo.setLaunchCount(cachedInfo.getLaunchCount());
                        appInfo.setForegroundTime(cachedInfo.getForegroundTime());
                    }
                }
            }
            AppUsageRecorder.prepare();
            // Captured once; the callbacks compare their finished count against it to find the
            // last result.
            final int totalCount = appInfos.size();
            if (totalCount != 0) {
                Iterator appIterator = appInfos.iterator();
                while (appIterator.hasNext()) {
                    HSAppUsageInfo appInfo = ((HSAppUsageInfo) appIterator.next());
                    // Stops starting tasks once the scan has ended. Tasks already started keep
                    // running, but their results are not delivered because running is already
                    // false.
                    if (!scanner.running.get()) {
                        return;
                    }
                    UsageLoadTask task = new UsageLoadTask(new AsyncTask2.AsyncTaskCallback() {
                        public final void onResult(Object result) {
                            HSAppUsageInfo info = ((HSAppUsageInfo) result);
                            // Counts every result, including null ones, so the scan still
                            // completes when an app's info comes back null. With 3 apps, the third
                            // callback sees 3 == totalCount and finishes the scan.
                            finishedCount.incrementAndGet();
                            if (info != null) {
                                usageInfos.add(info);
                            }
                            if (finishedCount.get() == totalCount) {
                                new StringBuilder("appUsageMonitor onSucceeded:").append(usageInfos.size());
                                try {
                                    // Apps sharing a uid split that uid's traffic.
                                    SparseIntArray uidCounts = AppUsageRecorder.countAppsPerUid(usageInfos);
                                    Iterator<HSAppUsageInfo> usageIterator = usageInfos.iterator();
                                    while (usageIterator.hasNext()) {
                                        HSAppUsageInfo usageInfo = usageIterator.next();
                                        // Long division, remainder dropped: two apps on one uid
                                        // with 500 each become 250 each, and the total grows by
                                        // 500.
                                        usageInfo.mobileTraffic = (usageInfo.mobileTraffic / ((long) uidCounts.get(usageInfo.getUid())));
                                        // The total is summed from the values after the split.
                                        totalTraffic.addAndGet(usageInfo.mobileTraffic);
                                    }
                                    // If the split or the save throws, the failure is ignored, and
                                    // the listeners still get the list and the total summed so
                                    // far.
                                    AppUsageStore.getInstance().saveUsage(usageInfos);
                                } catch (Exception e) {
                                }
                                // Only the first to clear running reports; after an error or
                                // cancel this whole block does nothing.
                                if (scanner.running.compareAndSet(true, false)) {
                                    Iterator<ResultListener> listenerIterator = scanner.listeners.keySet().iterator();
                                    while (listenerIterator.hasNext()) {
                                        ResultListener listener = listenerIterator.next();
                                        Handler handler = scanner.listeners.get(listener);
                                        if (handler != null) {
                                            handler.post(new PostScanResultRunnable(scanner, listener, usageInfos, totalTraffic.get()));
                                        }
                                    }
                                    // finish() clears the task list and the listeners; running is
                                    // already false, so its cancel reports nothing.
                                    scanner.finish();
                                }
                            }
                        }

                        public final void onError(int errType, Exception content) {
                            // One failing task ends the whole scan with its error code; results
                            // arriving afterwards are counted but no longer delivered.
                            scanner.notifyError(errType, content.getMessage());
                        }

                        public final void onProgress(Object progress) {
                        }
                    });
                    task.execute(new HSAppUsageInfo[]{appInfo});
                    scanner.tasks.add(task);
                }
            } else {
                new StringBuilder("appUsageMonitor onSucceeded:").append(appInfos.size());
                // No apps means no tasks, so the scan reports an empty list and traffic 0 at once.
                if (scanner.running.compareAndSet(true, false)) {
                    Iterator<ResultListener> listenerIterator = scanner.listeners.keySet().iterator();
                    while (listenerIterator.hasNext()) {
                        ResultListener listener = listenerIterator.next();
                        Handler handler = scanner.listeners.get(listener);
                        if (handler != null) {
                            handler.post(new PostScanResultRunnable(scanner, listener, usageInfos, 0));
                        }
                    }
                    scanner.finish();
                }
            }
        }
        catch (Exception e) {
            // Reports code 4 only if the scan is still running.
            ThrowableExtension.printStackTrace(e);
            this.scanner.notifyError(4, e.getMessage());
            new StringBuilder("appUsageMonitor Exception:").append(e.getMessage());
        }
    }
}
