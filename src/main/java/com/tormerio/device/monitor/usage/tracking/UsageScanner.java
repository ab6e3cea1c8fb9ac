/*
 * Holds one scan's shared state, which the scan thread, the load tasks and the monitor read and
 * change: the listeners with the Handler each is called on, the started tasks, and a running flag.
 * A scan moves running from false to true when it starts. A result, an error or a cancel moves it
 * back, and only the first of these reaches the listeners.
 */
package com.tormerio.device.monitor.usage.tracking;

import android.os.Handler;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.async.AsyncTask2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsageScanner {
    final Map<ResultListener, Handler> listeners;
    final List<AsyncTask2> tasks;
    final AtomicBoolean running;

    /**
     * Both methods run on the Handler registered with the listener.
     */
    public interface ResultListener {
        void onSucceeded(List<HSAppUsageInfo> userAppAppsInfoList, long totalTraffic);

        void onError(int errorType, String message);
    }

    public UsageScanner() {
        listeners = new ConcurrentHashMap<ResultListener, Handler>();
        tasks = new CopyOnWriteArrayList<AsyncTask2>();
        running = new AtomicBoolean(false);
    }

    final void notifyError(final int code, final String message) {
        if (running.compareAndSet(true, false)) {
            for (final ResultListener listener : listeners.keySet()) {
                final Handler handler = listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        public final void run() {
                            if (listener != null) {
                                listener.onError(code, message);
                            }
                        }
                    });
                }
            }
            finish();
        }
    }

    final void finish() {
        this.cancel();
        this.listeners.clear();
    }

    /**
     * While the scan is still running, this reports code 1 through notifyError, whose finish()
     * re-enters cancel; the inner call then clears the tasks first.
     */
    public final void cancel() {
        this.notifyError(1, "Cancelled");
        for (final AsyncTask2 task : tasks) {
            if (task != null) {
                try {
                    task.cancel(true);
                }
                catch (Exception e) {
                    new StringBuilder("err:").append(e.getMessage());
                }
            }
        }
        tasks.clear();
    }
}
