package com.tormerio.device.common.async;

/**
 * Runs on the callback handler and passes the stored result to the task's onResult, skipping it
 * when no callback is set.
 */
final class PostResultRunnable implements Runnable {
    final AsyncTask2 task;
    final Object result;

    PostResultRunnable(AsyncTask2 task, Object result) {
        super();
        this.task = task;
        this.result = result;
    }

    public final void run() {
        if (task.callback != null) {
            task.callback.onResult(result);
        }
    }
}
