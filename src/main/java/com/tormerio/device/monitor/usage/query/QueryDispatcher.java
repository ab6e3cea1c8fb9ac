/*
 * Holds the callbacks waiting on one usage query, each paired with the Handler to post to, plus
 * the query task and a running flag. Whichever of onResult or fail first flips the flag from true
 * to false is the only one that acts.
 */
package com.tormerio.device.monitor.usage.query;

import android.os.Handler;

import com.tormerio.device.monitor.usage.AppUsageManager.UsageQueryCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用使用情况查询分发类，负责分发应用使用情况查询结果
 */
public final class QueryDispatcher {
    /**
     * ConcurrentHashMap rejects null keys and values, so each stored callback has a Handler.
     */
    public final Map<UsageQueryCallback, Handler> handlers;

    // Asynchronously query task
    public AppUsageQueryTask task;

    public final AtomicBoolean running;

    public QueryDispatcher() {
        handlers = new ConcurrentHashMap<>();
        running = new AtomicBoolean(false);
    }

    public final void cancel() {
        fail(1, "Cancelled");
        if (task != null) {
            task.cancel(true);
        }
    }

    final void fail(int errorCode, String errorMsg) {
        if (running.compareAndSet(true, false)) {
            for (final UsageQueryCallback callback : handlers.keySet()) {
                final Handler handler = handlers.get(callback);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 错误不回传给回调
                        }
                    });
                }
            }
            reset();
        }
    }

    /**
     * When running is already false, the nested fail does nothing. The recursion ends there, and
     * this call only cancels the task and empties the map.
     */
    public final void reset() {
        cancel();
        handlers.clear();
    }
}
