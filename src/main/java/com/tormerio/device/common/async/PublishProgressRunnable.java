package com.tormerio.device.common.async;

public final class PublishProgressRunnable implements Runnable {
    final AsyncTask2 task;
    final Object[] values;

    public PublishProgressRunnable(AsyncTask2 asynctask2, Object[] aobj) {
        super();
        task = asynctask2;
        this.values = aobj;
    }

    /**
     * Only the first element is forwarded, so values must hold at least one element.
     */
    public final void run() {
        if (task.callback != null) {
            task.callback.onProgress(values[0]);
        }
    }
}
