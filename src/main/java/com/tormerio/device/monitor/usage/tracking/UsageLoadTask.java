/*
 * Loads one app's usage, traffic and extra statistics on AsyncTask2's background path. It hands
 * back the same HSAppUsageInfo, filled in place, as the task result.
 */
package com.tormerio.device.monitor.usage.tracking;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.async.AsyncTask2;
import com.tormerio.device.monitor.usage.AppUsageRecorder;

public final class UsageLoadTask extends AsyncTask2 {
    public UsageLoadTask(AsyncTask2.AsyncTaskCallback callback) {
        super(callback);
    }

    // Runs the loading steps in turn and skips the rest once the task stops running.
    private HSAppUsageInfo processInfo(HSAppUsageInfo... params) {
        HSAppUsageInfo result = null;
        HSAppUsageInfo info;
        // Only the first argument is used. With no arguments, or a null first one, the result is
        // null, which the scan's callback leaves out.
        if ((params != null) && (params.length > 0)) {
            info = params[0];
        } else {
            info = null;
        }
        if (info != null) {
            if (!this.running.get()) {
                result = info;
            } else {
                try {
                    // Each step's exception is printed and dropped so the later steps still run,
                    // and a partly filled info is still returned.
                    AppUsageRecorder.loadUsageStats(info);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (!this.running.get()) {
                    result = info;
                } else {
                    try {
                        AppUsageRecorder.loadTrafficStats(info);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (!this.running.get()) {
                        result = info;
                    } else {
                        try {
                            AppUsageRecorder.loadExtraStats(info);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        result = info;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected final Object runInBackground(Object[] params) {
        // The cast needs the argument array itself to be an HSAppUsageInfo[], as the scanner
        // passes; otherwise it throws ClassCastException.
        return processInfo(((HSAppUsageInfo[]) params));
    }
}
