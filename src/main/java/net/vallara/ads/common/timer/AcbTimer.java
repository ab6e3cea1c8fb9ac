package net.vallara.ads.common.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after a delay, on the main thread or a given handler, unless cancelled first.
 */
public final class AcbTimer {
    private Handler handler;
    private Runnable task;

    public void schedule(Runnable task, long delayMillis) {
        schedule(task, new Handler(Looper.getMainLooper()), delayMillis);
    }

    public void schedule(Runnable task, Handler handler, long delayMillis) {
        cancel();
        this.handler = handler;
        this.task = task;
        handler.postDelayed(task, delayMillis);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(task);
            handler = null;
            task = null;
        }
    }
}
