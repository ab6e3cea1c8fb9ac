/*
 * Runs in the background to load installed-app usage records and attach usage scores to them.
 * queryAppUsage gets the app list for a filter and updates AppUsageRecorder with each entry. It
 * then queries AppUsageProvider with a selection of quoted lowercase package names, copies the
 * scores from matching rows onto the list, and posts a RankedAppUsage to the handler for each
 * match. The inherited running flag is checked before the query and on each row, and cancel() can
 * also abort the query through a CancellationSignal.
 */
package com.tormerio.device.monitor.usage.query;

import android.database.Cursor;
import android.os.Build;
import android.os.CancellationSignal;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.async.AsyncTask2;
import com.tormerio.device.common.utils.DeviceUtils;
import com.tormerio.device.common.utils.UriUtils;
import com.tormerio.device.monitor.usage.AppUsageRecorder;

import java.util.List;

/**
 * 查询应用使用信息的异步任务
 */
public final class AppUsageQueryTask extends AsyncTask2 {

    /**
     * Created only on Jelly Bean and later, where ContentResolver.query accepts a signal; it stays
     * null on older releases.
     */
    private CancellationSignal cancellationSignal;
    private boolean useDeviceUtils = false;

    public AppUsageQueryTask(AsyncTask2.AsyncTaskCallback callback) {
        super(callback);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            cancellationSignal = new CancellationSignal();
        }
        // Set true by this constructor, so queryAppUsage loads apps through DeviceUtils rather
        // than AppInfoProvider.
        useDeviceUtils = true;
    }

    private List<HSAppUsageInfo> queryAppUsage(HSAppFilter... tmpFilters) {

        // Only the first filter is used. A null or empty array, or a null first element, falls
        // back to a default HSAppFilter.
        HSAppFilter filter = null;
        if (tmpFilters != null && tmpFilters.length > 0) {
            filter = tmpFilters[0];
        }

        if (filter == null) {
            filter = new HSAppFilter();
        }

        List<HSAppUsageInfo> appUsageInfoList = null;

        if (useDeviceUtils){
            appUsageInfoList = DeviceUtils.getAppInfoList(HSAppUsageInfo.class, filter);
        }else {
            appUsageInfoList = AppInfoProvider.getAppInfoList(HSAppUsageInfo.class, filter);
        }

        // If the task stopped while the list loaded, the list is returned without scores and the
        // provider is never queried.
        if (!running.get()) {
            return appUsageInfoList;
        }

        StringBuilder stringBuilder = new StringBuilder();
        new StringBuilder("appUsageInfoList:").append(appUsageInfoList.size());
        if (appUsageInfoList.size() > 0) {
            for (HSAppUsageInfo info : appUsageInfoList) {
                AppUsageRecorder.update(info);
                String packageName = info.getPackageName();
                // Builds a comma-separated list of quoted lowercase names. Apps Com.Foo and bar
                // give 'com.foo','bar' once the trailing comma is removed below.
                stringBuilder.append("'").append(packageName.toLowerCase()).append("',");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            new StringBuilder("selection:").append(stringBuilder);
            Cursor cursor = null;
            try {
                // The signal overload lets cancel(true) abort a provider query in flight; older
                // releases use the overload without it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cursor = HSApplication.getAppContext().getContentResolver().query(UriUtils.getProviderUri(AppUsageProvider.class, "query_app_usage"), null, stringBuilder.toString(), null, null, cancellationSignal);
                } else {
                    cursor = HSApplication.getAppContext().getContentResolver().query(UriUtils.getProviderUri(AppUsageProvider.class, "query_app_usage"), null, stringBuilder.toString(), null, null);
                }

                if (cursor != null) {
                    int count = cursor.getCount();
                    // index counts only rows that match an app in the list, while count is every
                    // cursor row, so position can stay below total, e.g. 3 of 10.
                    int index = 0;
                    while (cursor.moveToNext()) {
                        if (!running.get()) {
                            break;
                        }

                        String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                        float scoreInRunning = cursor.getFloat(cursor.getColumnIndex("scoreInRunning"));
                        float scoreInAll = cursor.getFloat(cursor.getColumnIndex("scoreInAll"));
                        for (HSAppUsageInfo appUsageInfo : appUsageInfoList) {
                            if (appUsageInfo.getPackageName().equalsIgnoreCase(package_name)) {
                                // Zero or negative scores become 0; for example -0.2 is stored as
                                // 0 while 0.7 is kept.
                                appUsageInfo.scoreInRunning = scoreInRunning <= 0 ? 0 : scoreInRunning;
                                appUsageInfo.scoreInAll = scoreInAll <= 0 ? 0 : scoreInAll;

                                // 通过handler派发查询进度
                                index++;
                                final RankedAppUsage[] rankedAppUsages = {new RankedAppUsage(index, count, appUsageInfo)};
                                if (running.get()) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onProgressUpdate(rankedAppUsages);
                                        }
                                    });
                                }

                                // Stops at the first app with this package name, so if the list
                                // holds duplicates only the first one gets scores.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure during the query is caught, so the list is still returned with the
                // scores set before it; finally closes the cursor in every case.
                com.google.a.a.a.a.a.a_2.a(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return appUsageInfoList;
    }

    @Override
    protected final Object doInBackground(Object[] filters) {
        // The cast needs a real HSAppFilter array; a plain Object[] holding filters throws
        // ClassCastException.
        return queryAppUsage((HSAppFilter[]) filters);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The signal is cancelled only when interruption is allowed; with false, an in-flight
        // provider query runs on and stopping is left to the base class.
        if (mayInterruptIfRunning && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
