package net.vallara.ads.loader.strategy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * Runs one vendor's load tasks, at most concurrency at a time, once loadAfter starts it; tells its
 * callback when none is left.
 */
final class VendorLoader {
    interface Callback {
        void onFinish();
    }

    private final int concurrency;
    private final LinkedList<SingleVendorLoadTask> queue = new LinkedList<>();
    private final List<SingleVendorLoadTask> running = new ArrayList<>();
    private Callback callback;
    private boolean started;
    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            started = true;
            drain();
        }
    };

    VendorLoader(int concurrency) {
        this.concurrency = concurrency;
    }

    void submit(SingleVendorLoadTask task) {
        queue.add(task);
        if (started) {
            drain();
        }
    }

    /**
     * Starts the queued tasks after delay ms (at once for 0 or less).
     */
    void loadAfter(long delay, Callback callback) {
        this.callback = callback;
        if (delay > 0) {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.postDelayed(startRunnable, delay);
        } else {
            startRunnable.run();
        }
    }

    int getTaskCount() {
        return queue.size() + running.size();
    }

    /**
     * Drops every task; the callback still hears that the loader is done.
     */
    void cancel() {
        queue.clear();
        for (SingleVendorLoadTask task : new ArrayList<>(running)) {
            task.cancel();
        }
        running.clear();
        drain();
    }

    /**
     * Drops every task and the callback.
     */
    void clean() {
        callback = null;
        started = false;
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.removeCallbacks(startRunnable);
        cancel();
    }

    private void drain() {
        while (started && running.size() < concurrency && !queue.isEmpty()) {
            final SingleVendorLoadTask task = queue.poll();
            running.add(task);
            task.start(new Runnable() {
                @Override
                public void run() {
                    running.remove(task);
                    drain();
                }
            });
        }
        if (started && running.isEmpty() && queue.isEmpty() && callback != null) {
            Callback done = callback;
            callback = null;
            done.onFinish();
        }
    }
}
