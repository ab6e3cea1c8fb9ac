/*
 * Receives the query task's callbacks for one QueryDispatcher. Each progress item adds that app's
 * scores to two sums, and errors go to the dispatcher's fail path. The final list is sorted and
 * posted, through QueryDispatcher$2, to every registered callback on its own Handler.
 */
package com.tormerio.device.monitor.usage.query;

import android.os.Handler;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.async.AsyncTask2;
import com.tormerio.device.monitor.usage.AppUsageManager.UsageQueryCallback;

import java.util.Collections;
import java.util.List;

public final class QueryDispatcher$1 implements AsyncTask2.AsyncTaskCallback {

    final QueryDispatcher dispatcher;
    /**
     * The sums grow over every progress update this object receives and are never reset.
     */
    float sumInAll;
    float sumInRunning;

    public QueryDispatcher$1(QueryDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        sumInAll = 0.0F;
        sumInRunning = 0.0F;
    }
 
    @Override
    public final void onError(int errorCode, Exception msg) {
        // msg must be non-null because its message is read without a check.
        dispatcher.fail(errorCode, msg.getMessage());
    }

    @Override
    public final void onProgress(Object obj) {
        RankedAppUsage rankedAppUsage = (RankedAppUsage) obj;
        HSAppUsageInfo appUsageInfo = rankedAppUsage.appUsage;
        new StringBuilder("appUsageInfo:").append(appUsageInfo.getAppName()).append(" ").append(rankedAppUsage.position).append("/").append(rankedAppUsage.total).append(" ScoreInAllApps:").append(appUsageInfo.scoreInAll).append(" ScoreInRunningApps:").append(appUsageInfo.scoreInRunning).append(" SaveMinutes:").append(appUsageInfo.getSaveMinutes());

        sumInAll += appUsageInfo.scoreInAll;
        sumInRunning += appUsageInfo.scoreInRunning;
    }

    @Override
    public final void onResult(Object obj) {

        List resultList = (List) obj;
        Collections.sort(resultList, new QueryDispatcher$1$1(this));

        // Results are posted at most once, and only if the dispatcher was still running; after a
        // cancel or failure the sorted list is dropped. reset then cancels the task and clears the
        // callbacks.
        if (dispatcher.running.compareAndSet(true, false)) {
            for (final UsageQueryCallback callback : dispatcher.handlers.keySet()) {
                final Handler handler = dispatcher.handlers.get(callback);
                if (handler != null) {
                    handler.post(new QueryDispatcher$2(dispatcher, callback, resultList));
                }
            }
            dispatcher.reset();
        }

        new StringBuilder("sumInAll:").append(sumInAll).append(" sumInRunning:").append(sumInRunning);
    }
}
