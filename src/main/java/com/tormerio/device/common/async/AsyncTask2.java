/*
 * Runs a subclass's doInBackground on an executor and reports the outcome to an AsyncTaskCallback
 * through the handler from HandlerUtils.getCallbackHandler. The running flag is the single gate:
 * executeOnExecutor flips it from false to true to start. Each outcome path (the worker's result,
 * FutureTask.done and postError) posts only if it wins the flip back to false, so each run yields
 * one onResult or one onError. Error codes are 1 for cancelled, 2 for already running, 3 for
 * rejected by the executor and 4 for any other failure. When a run ends the flag is false again,
 * so the same object can be executed again.
 */
package com.tormerio.device.common.async;

import android.os.Binder;
import android.os.Handler;
import android.os.Process;

import com.tormerio.device.common.utils.HandlerUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask2<Params, Progress, Result> {
    protected final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * One pool shared by every AsyncTask2, sized from the CPU count.
     */
    private static final ThreadPoolExecutor executor = ThreadPools.newDefaultExecutor();
    private volatile Executor taskExecutor = executor;
    AsyncTaskCallback<Progress, Result> callback;
    protected Handler handler;
    private FutureTask<Result> future;

    private AsyncTask2() {
    }

    public AsyncTask2(AsyncTaskCallback<Progress, Result> callback) {
        this.callback = callback;
        this.handler = HandlerUtils.getCallbackHandler();
    }

    private void postError(final int errorCode, final Exception error) {
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                public final void run() {
                    if (callback != null) {
                        callback.onError(errorCode, error);
                    }
                }
            });
        }
    }

    @SuppressWarnings({"unchecked", "ConfusingArgumentToVarargsMethod"})
    @SafeVarargs
    public final AsyncTask2<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // A second call while a run is in progress starts nothing and reports error code 2
        // instead.
        if (!running.compareAndSet(false, true)) {
            final Exception busy = new IllegalStateException("Cannot execute: the task is already running.");
            handler.post(new Runnable() {
                public final void run() {
                    if (callback != null) {
                        callback.onError(2, busy);
                    }
                }
            });
        } else {
            if (running.get()) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (callback != null) {
                            AsyncTaskCallback<Progress, Result> startCallback = callback;
                        }
                    }
                });
            }
            WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
                public final Result call() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // An exception thrown here leaves running true; FutureTask records it, and
                    // done() then reports it as code 4.
                    final Result result = doInBackground(params);
                    // Binder.flushPendingCommands pushes any binder commands queued on this pooled
                    // thread to the driver before the result is delivered.
                    Binder.flushPendingCommands();

                    // On normal completion this wins the flag, so the later done() call finds it
                    // false and posts nothing.
                    if (running.compareAndSet(true, false)) {
                        handler.post(new PostResultRunnable(AsyncTask2.this, result));
                    }
                    return result;
                }
            };
            worker.params = params;
            future = new FutureTask<Result>(worker) {
                protected final void done() {
                    // Trace for cancel: cancel() first posts code 1 and clears running;
                    // future.cancel then calls done(), whose get() throws CancellationException,
                    // but postError(4) loses the flag, so only one callback fires.
                    if (!cancelled.get()) {
                        try {
                            if (running.compareAndSet(true, false)) {
                                handler.post(new PostResultRunnable(AsyncTask2.this, get()));
                            }
                        } catch (Exception e) {
                            postError(4, e);
                        }
                    }
                }

                public final void run() {
                    if (!cancelled.get()) {
                        super.run();
                    }
                }
            };

            // submit the task to executor, if catch error callback onError()
            try {
                // A submission failure resets running through postError, so the task can be
                // executed again.
                exec.execute(future);
            } catch (Exception e) {
                if (e instanceof RejectedExecutionException) {
                    postError(3, e);
                } else {
                    postError(4, e);
                }
            }
        }
        return this;
    }

    public abstract Result doInBackground(Params... value);

    /**
     * Must follow an execute call, because it uses the future created there.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        postError(1, new Exception("Cancelled"));
        return future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final AsyncTask2<Params, Progress, Result> execute(Params... params) {
        // Uses the shared pool unless taskExecutor has been changed.
        return executeOnExecutor(taskExecutor, params);
    }

    private abstract static class WorkerCallable<Params, Return> implements Callable<Return> {
        Params[] params;
    }

    /**
     * <p>Callbacks for <code>AsyncTask2</code>.</p>
     */
    public interface AsyncTaskCallback<Progress, Result> {
        /**
         * <p>Result callback.</p>
         *
         * @param result Result of the async task.
         */
        void onResult(Result result);

        /**
         * <p>Progress callback.</p>
         *
         * @param progress progress.
         */
        void onProgress(Progress progress);

        /**
         * <p>Error callback.</p>
         *
         * @param errorCode error code.
         * @param error     exception.
         */
        void onError(int errorCode, Exception error);
    }
}
