/*
 * Delivers a progress update on the handler thread; only values[0] is passed to onProgress, so
 * values must hold at least one element.
 */
package com.tormerio.device.common.async;

public final class PublishProgressRunnable implements Runnable {
    final AsyncTask2 task;
    final Object[] values;

    public PublishProgressRunnable(AsyncTask2 task, Object[] values) {
        super();
        this.task = task;
        this.values = values;
    }

    public final void run() {
        if (task.callback != null) {
            task.callback.onProgress(values[0]);
        }
    }
}
