/*
 * Runs a Runnable after a delay, once or repeatedly. A java.util.Timer task only posts the real
 * work to a Handler, so the work runs on that Handler's thread, not the Timer thread. cancel sets
 * a flag checked on the Handler thread and shuts the Timer down, and a one-shot run cancels itself
 * afterwards.
 */
package com.tormerio.adcaffe.common;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple timer built on java Timer, posting its work to a Handler
 */
public class SimpleTimer {
    boolean mCanceled;

    private long mDelay;

    private long mPeriod;

    Runnable mRunnable;

    boolean mRepeat;

    private Timer mTimer;

    Handler mHandler;

    private void schedule(int delay, int period, boolean repeat, Handler handler, Runnable runnable) {
        this.mPeriod = period;
        this.mDelay = delay;
        this.mRunnable = runnable;
        this.mRepeat = repeat;
        this.mHandler = handler;
        mCanceled = false;
        this.mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                SimpleTimer.this.mHandler.post(new Runnable() {
                    public void run() {
                        // The check runs on the Handler thread, so a cancel made after the Timer
                        // fired but before the post is delivered still stops the run.
                        if (!mCanceled && SimpleTimer.this.mRunnable != null) {
                            SimpleTimer.this.mRunnable.run();
                            if (!SimpleTimer.this.mRepeat) {
                                SimpleTimer.this.cancel();
                            }
                        }
                    }
                });
            }
        };
        if (this.mRepeat) {
            // A repeating schedule needs a positive period, since Timer rejects zero or less;
            // runAsync reaches only the one-shot branch.
            this.mTimer.schedule(timerTask, (long) delay, (long) period);
        } else {
            this.mTimer.schedule(timerTask, (long) delay);
        }
    }

    public void cancel() {
        mCanceled = true;
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer.purge();
            this.mTimer = null;
        }
        this.mRunnable = null;
    }

    public void runAsync(Runnable runnable) {
        // new Handler() binds to the calling thread's Looper, so runAsync must be called from a
        // thread that has one, and the work runs back on that thread.
        schedule(0, 0, false, new Handler(), runnable);
    }

}
