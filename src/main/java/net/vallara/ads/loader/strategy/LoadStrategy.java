/*
 * Default load strategy: one VendorLoader per vendor, with rounds repeated as RetryConfig allows.
 * It tracks the highest-cpm placement among returned ads and reports it to every running task
 * whose listener is a CpmAwareListener. A callback code of 22 from a MoPub vendor queues the
 * request on a separate single-concurrency loader. That loader is replayed when the MoPub
 * SDK-initialization broadcast arrives. pendingLoad links round end and that loader: if a round
 * ends while retry tasks are still queued, delivery of pendingAds waits until the replayed loader
 * finishes. cleanPendingTask and cancelLoad tear down that loader and its observer before calling
 * the base class.
 */
package net.vallara.ads.loader.strategy;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.CpmAwareListener;
import net.vallara.ads.common.event.Broadcaster;
import net.vallara.ads.common.event.EventObserver;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.loader.config.RetryConfig;
import net.vallara.ads.loader.config.StrategyConfig;

public final class LoadStrategy extends BaseLoadStrategy {
    private RetryConfig retryPolicy;
    private EventObserver initListener = new EventObserver() {
        @Override
        public final void onEvent(final String message) {
            // mainHandler exists only after the first code-22 failure, so a broadcast before that
            // is ignored.
            if (LoadStrategy.this.mainHandler != null) {
                LoadStrategy.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        AcbLog.debug("AcbAdLoadStrategy", message);
                        AcbLog.debug("AcbAdLoadStrategy", "mopub initialize success load again");
                        if (LoadStrategy.this.loader != null && !LoadStrategy.this.destroyed) {
                            LoadStrategy.this.loader.loadAfter(-1L, new VendorLoader.Callback() {
                                @Override
                                public final void onFinish() {
                                    // Pending ads are delivered here only when onRoundFinished
                                    // deferred them; the flag is then cleared so they are not
                                    // delivered twice.
                                    if (LoadStrategy.this.pendingLoad) {
                                        LoadStrategy.this.deliverAds(LoadStrategy.this.pendingAds);
                                        LoadStrategy.this.pendingLoad = false;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    };
    /**
     * Retry loader for MoPub code-22 failures, created lazily together with mainHandler and the
     * broadcast observer.
     */
    VendorLoader loader;
    Handler mainHandler;
    /**
     * Set when a round ends with retry tasks still queued; cleared at each prepareLoad and after
     * the deferred delivery.
     */
    boolean pendingLoad = false;

    public LoadStrategy(StrategyConfig config, RetryConfig retryPolicy) {
        super(config, "AcbAdLoadStrategy");
        this.retryPolicy = retryPolicy;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setConfig(StrategyConfig config, RetryConfig retryPolicy) {
        this.config = config;
        this.retryPolicy = retryPolicy;
    }

    @Override
    public final void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, final AcbCallback callback) {
        if (ads != null && ads.size() != 0) {
            AcbLog.info("AcbAdLoadStrategy", "SingleVendorLoadTask  onLoadFinish");
            AcbLog.debug("AcbAdLoadStrategy", "load Ad(" + task.placement.vendor.name + ") : " + ads);
            // Vendors whose name starts with ADCAFFE never become the best placement.
            if (!(task.placement.vendor.name.startsWith("ADCAFFE"))) {
                float ecpm = task.placement.cpm;
                // Only a strictly higher cpm replaces the best; while bestCpm is -1, only a
                // positive cpm can set it, so 0.0 leaves it unset and 1.5 sets it, and a later 1.5
                // cannot replace a best of 2.0.
                if (task.placement != null && (this.bestCpm != -1.0f || ecpm > 0.0f) && this.bestCpm < ecpm) {
                    this.bestCpm = ecpm;
                    this.bestPlacement = task.placement;
                }
            }
            for (SingleVendorLoadTask runningTask : this.runningTasks) {
                // Listeners are told the current best, which may still be null if no vendor
                // qualified yet.
                AcbPlacement placement = this.bestPlacement;
                if (runningTask.listener != null && (runningTask.listener instanceof CpmAwareListener)) {
                    ((CpmAwareListener) runningTask.listener).onBestPlacement(placement);
                }
            }
            deliverAds(ads);
        }
        if (callback != null) {
            // MoPub not yet initialized: queue the request again until its SDK reports ready
            if (22 == callback.code && task.placement.vendor.name.toLowerCase(Locale.ENGLISH).contains("mopub") && !this.destroyed) {
                AcbLog.debug("AcbAdLoadStrategy", "mopub initialize failed");
                if (this.loader == null) {
                    this.loader = new VendorLoader(1);
                    // The no-argument Handler binds to the looper of the thread running this
                    // callback.
                    this.mainHandler = new Handler();
                    Broadcaster.addObserver("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH", this.initListener);
                }
                // The retry task reuses the failed placement and adListener, and its callback
                // re-enters onLoadFinish, so another code-22 failure queues it again.
                SingleVendorLoadTask retryTask = new SingleVendorLoadTask(context, task.placement, this.adListener);
                retryTask.callback = new SingleVendorLoadTask.LoadListener() {
                    @Override
                    public final void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, AcbCallback errorInfo) {
                        if (ads == null || ads.size() == 0) {
                            AcbLog.debug("AcbAdLoadStrategy", "load Ad(" + task.placement.vendor.name + ") fail : " + errorInfo);
                        }
                        LoadStrategy.this.onLoadFinish(task, ads, errorInfo);
                    }
                };
                this.loader.submit(retryTask);
            }
        }
    }

    @Override
    protected final boolean prepareLoad() {
        this.pendingLoad = false;
        this.vendorConfigs = this.config.vendors;
        this.loaders = new ArrayList<>();
        for (int i = 0; i < this.vendorConfigs.size(); i++) {
            this.loaders.add(new VendorLoader(this.vendorConfigs.get(i).concurrency));
        }
        boolean sucess = false;
        for (int j = 0; j < this.vendorConfigs.size(); j++) {
            if (fetchVendor(this.context, j, this.vendorConfigs.get(j))) {
                sucess = true;
            }
        }
        return sucess;
    }

    @Override
    protected final boolean canLoadNow() {
        // Besides READY, loading is allowed in PENDING only while delivery is deferred on the
        // retry loader.
        return getState() == State.READY || (getState() == State.PENDING && this.pendingLoad);
    }

    @Override
    protected final void onRoundFinished() {
        // A new round is scheduled while roundCount is at most retryCount: with retryCount 2,
        // rounds 1 and 2 reschedule and round 3 moves on to delivery.
        if (this.retryPolicy != null && this.retryPolicy.retryCount > this.roundCount - 1 && !this.destroyed) {
            scheduleLoad((long) this.retryPolicy.retryDelay);
        } else if (this.loader == null || this.loader.getTaskCount() == 0) {
            deliverAds(this.pendingAds);
        } else {
            this.pendingLoad = true;
        }
    }

    @Override
    public final void cleanPendingTask() {
        AcbLog.debug("AcbAdLoadStrategy", "cleanPendingTask");
        if (this.loader != null) {
            this.loader.cancel();
            Broadcaster.removeObserver(this.initListener);
        }
        super.cleanPendingTask();
    }

    @Override
    public final void cancelLoad() {
        if (this.loader != null) {
            this.loader.clean();
            Broadcaster.removeObserver(this.initListener);
        }
        super.cancelLoad();
    }
}
