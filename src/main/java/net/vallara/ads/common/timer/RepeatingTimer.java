package net.vallara.ads.common.timer;

import android.os.Handler;

/**
 * Runs a task on a handler after a delay and then, if repeating, every period ms until stopped.
 */
public final class RepeatingTimer {
    private Handler handler;
    private Runnable tick;

    public void start(long delay, final int period, final boolean repeat, final Handler handler, final Runnable task) {
        stop();
        this.handler = handler;
        tick = new Runnable() {
            @Override
            public void run() {
                if (repeat) {
                    handler.postDelayed(this, period);
                }
                task.run();
            }
        };
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
            handler = null;
        }
    }
}
