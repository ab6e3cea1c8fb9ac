package net.vallara.ads.loader.strategy;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.CpmAwareListener;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.loader.PlacementConfig;
import net.vallara.ads.loader.config.StrategyConfig;
import net.vallara.ads.loader.config.VendorConfig;

/**
 * Loads a placement's ads in rounds on the SDK thread. Each round, prepareLoad queues tasks on
 * vendor loaders; when they are all done (or getRoundTimeout passes) onRoundFinished decides
 * between another round (scheduleLoad) and the end. A load that delivered ads ends ready for the
 * next; one that delivered nothing ends FINISHED with onLoadError. Ads of tasks that finish after
 * their round are kept in pendingAds.
 */
public abstract class BaseLoadStrategy {
    public enum State { READY, PENDING, LOADING, FINISHED }

    public interface StrategyListener {
        void onLoadFinish(BaseLoadStrategy strategy, List<AdItem> ads);

        void onLoadError(BaseLoadStrategy strategy, AcbCallback error);
    }

    protected StrategyConfig config;
    protected String name;
    protected Context context;
    protected List<VendorConfig> vendorConfigs;
    protected List<VendorLoader> loaders;
    protected final List<AdItem> pendingAds = new ArrayList<>();
    protected int roundCount;
    protected boolean destroyed;
    protected float bestCpm = -1.0f;
    protected AcbPlacement bestPlacement;
    protected final List<SingleVendorLoadTask> runningTasks = new ArrayList<>();
    /** Handed to each task; null lets a bidding adapter hear the best placement itself. */
    protected CpmAwareListener adListener;
    public StrategyListener controller;

    private final String tag;
    private State state = State.READY;
    private PlacementConfig adConfig;
    /** During a cpm-targeted load, only ad units above this cpm are loaded. */
    private float minCpm = -1.0f;
    private boolean delivered;
    private AcbCallback lastError;
    private final Handler handler = AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler;
    private final Runnable roundRunnable = new Runnable() {
        @Override
        public void run() {
            doRound();
        }
    };
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            endRound(roundCount);
        }
    };

    private final SingleVendorLoadTask.LoadListener taskListener = new SingleVendorLoadTask.LoadListener() {
        @Override
        public void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, AcbCallback error) {
            runningTasks.remove(task);
            if (error != null) {
                lastError = error;
                AcbLog.debug(tag, "load Ad(" + task.placement.vendor.name + ") fail : " + error);
            }
            if (state != State.LOADING) {
                if (ads != null) {
                    pendingAds.addAll(ads);
                }
                return;
            }
            BaseLoadStrategy.this.onLoadFinish(task, ads, error);
        }
    };

    protected BaseLoadStrategy(StrategyConfig config, String tag) {
        this.config = config;
        this.tag = tag;
        this.context = AcbContextHolder.getContext();
    }

    public abstract void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, AcbCallback error);

    /**
     * Queues this round's tasks; false when there was nothing to load.
     */
    protected abstract boolean prepareLoad();

    protected abstract void onRoundFinished();

    /**
     * A strategy that is not loading may start; a finished one starts a new load.
     */
    protected boolean canLoadNow() {
        return state == State.READY || state == State.FINISHED;
    }

    /**
     * Wait before the given round, in ms; 0 or less for none.
     */
    protected long getWaitTime(int roundNum) {
        return -1L;
    }

    /**
     * How long a round may run, in ms; 0 or less for as long as its tasks take.
     */
    protected long getRoundTimeout() {
        return -1L;
    }

    public final State getState() {
        return state;
    }

    public final void setPlacementConfig(PlacementConfig config) {
        this.adConfig = config;
    }

    public final void start() {
        begin(-1.0f);
    }

    /**
     * Loads for ads better than the cpm that a preload must beat.
     */
    public final void setPreloadCpm(float cpm) {
        begin(cpm);
    }

    /**
     * Loads for ads better than the best cpm in the pool.
     */
    public final void setMaxCpm(float cpm) {
        begin(cpm);
    }

    private void begin(float cpm) {
        if (destroyed || adConfig == null || !canLoadNow()) {
            return;
        }
        minCpm = cpm;
        roundCount = 0;
        delivered = false;
        lastError = null;
        bestCpm = -1.0f;
        bestPlacement = null;
        long wait = getWaitTime(0);
        if (wait > 0) {
            scheduleLoad(wait);
        } else {
            doRound();
        }
    }

    private void doRound() {
        state = State.LOADING;
        final int round = ++roundCount;
        if (!prepareLoad()) {
            endRound(round);
            return;
        }
        final int[] waiting = {loaders.size()};
        for (VendorLoader loader : new ArrayList<>(loaders)) {
            loader.loadAfter(-1L, new VendorLoader.Callback() {
                @Override
                public void onFinish() {
                    if (--waiting[0] == 0) {
                        endRound(round);
                    }
                }
            });
        }
        long timeout = getRoundTimeout();
        if (timeout > 0 && state == State.LOADING) {
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    private void endRound(int round) {
        if (state != State.LOADING || round != roundCount) {
            return;
        }
        handler.removeCallbacks(timeoutRunnable);
        onRoundFinished();
        if (state == State.LOADING && delivered) {
            state = State.READY;
        } else if (state == State.LOADING) {
            state = State.FINISHED;
            if (controller != null) {
                controller.onLoadError(this, lastError != null ? lastError : AcbError.create(20));
            }
        }
    }

    /**
     * Queues each ad unit of the vendor on loader index, skipping those a cpm-targeted load can't
     * use; false when none was queued.
     */
    protected final boolean fetchVendor(Context context, int index, VendorConfig vendorConfig) {
        boolean queued = false;
        for (AcbPlacement unit : vendorConfig.adUnits) {
            if (minCpm > 0.0f && unit.cpm <= minCpm) {
                continue;
            }
            SingleVendorLoadTask task = new SingleVendorLoadTask(context, unit, adListener);
            task.callback = taskListener;
            runningTasks.add(task);
            loaders.get(index).submit(task);
            queued = true;
        }
        return queued;
    }

    /**
     * Hands the ads to the controller; a list of pending ads is emptied.
     */
    protected final void deliverAds(List<AdItem> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        List<AdItem> delivery = new ArrayList<>(ads);
        if (ads == pendingAds) {
            pendingAds.clear();
        }
        delivered = true;
        if (destroyed || controller == null) {
            for (AdItem ad : delivery) {
                ad.destroy();
            }
            return;
        }
        controller.onLoadFinish(this, delivery);
    }

    protected final void scheduleLoad(long delay) {
        state = State.PENDING;
        handler.removeCallbacks(roundRunnable);
        handler.postDelayed(roundRunnable, delay);
    }

    public final void stop() {
        if (state != State.READY) {
            state = State.READY;
            cleanPendingTask();
        }
    }

    public void cleanPendingTask() {
        handler.removeCallbacks(roundRunnable);
        handler.removeCallbacks(timeoutRunnable);
        if (loaders != null) {
            for (VendorLoader loader : loaders) {
                loader.clean();
            }
        }
        for (SingleVendorLoadTask task : new ArrayList<>(runningTasks)) {
            task.cancel();
        }
        runningTasks.clear();
    }

    public void cancelLoad() {
        destroyed = true;
        state = State.READY;
        cleanPendingTask();
        for (AdItem ad : pendingAds) {
            ad.destroy();
        }
        pendingAds.clear();
    }
}
