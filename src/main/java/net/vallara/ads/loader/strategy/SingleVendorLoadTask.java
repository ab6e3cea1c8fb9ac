/*
 * Drives one ad unit from adapter creation to a single result. start builds the adapter and
 * initializes its SDK, then load runs on the main handler, bidding first when both the unit and
 * the adapter support it. Every adapter outcome reaches finish through loadListener, which reposts
 * it to the work handler, so finish, the finished flag and the callback all run on that one
 * thread. finish reports once and then runs onDone; later results, including any that arrive after
 * cancel, have their ads destroyed.
 */
package net.vallara.ads.loader.strategy;

import android.content.Context;

import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.BidListener;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.CpmAwareListener;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbSdkConfig;

import java.util.List;

/**
 * One load from one ad unit: creates the vendor's adapter, lets it bid first where the unit bids,
 * loads (on the main thread), and reports the ads or the error once, on the SDK thread.
 */
public final class SingleVendorLoadTask {
    public interface LoadListener {
        void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, AcbCallback error);
    }

    private final Context context;
    public final AcbPlacement placement;
    /** Told the best placement of the load; the adapter itself when the caller gives none. */
    public CpmAwareListener listener;
    /**
     * Must be set before start, since finish calls it without a null check.
     */
    public LoadListener callback;
    private AcbBannerAdapter adapter;
    private Runnable onDone;
    /**
     * Set by the first finish or by cancel; after that, load does nothing and finish only destroys
     * arriving ads.
     */
    private boolean finished;

    public SingleVendorLoadTask(Context context, AcbPlacement placement, CpmAwareListener listener) {
        this.context = context;
        this.placement = placement;
        this.listener = listener;
    }

    private final AcbBannerAdapter.AdLoadListener loadListener = new AcbBannerAdapter.AdLoadListener() {
        @Override
        public void onLoaded(final List<AdItem> ads, final AcbCallback error) {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(ads, error);
                }
            });
        }
    };

    void start(Runnable onDone) {
        this.onDone = onDone;
        adapter = AcbBannerAdapter.create(context, placement);
        if (adapter == null) {
            // Without an adapter the task finishes at once, on the calling thread, with error 14.
            finish(null, AcbError.create(14, "no adapter for " + placement.getName()));
            return;
        }
        // A caller-given listener wins; otherwise a cpm-aware adapter listens to itself.
        if (listener == null && adapter instanceof CpmAwareListener) {
            listener = (CpmAwareListener) adapter;
        }
        AcbBannerAdapter.initializeSDK(adapter, new Runnable() {
            @Override
            public void run() {
                // Loading is reposted to the main handler whatever thread initializeSDK calls back
                // on.
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread, where the vendors' views and SDK calls belong.
     */
    private void load() {
        // A cancel that came while the SDK was initializing stops the load here.
        if (finished) {
            return;
        }
        if (placement.bidEnabled && adapter instanceof BiddingAdapter) {
            ((BiddingAdapter) adapter).setBidListener(new BidListener() {
                @Override
                public void onBidSuccess(BiddingAdapter bidder, double price) {
                    adapter.load(loadListener);
                }

                @Override
                public void onBidFailure(BiddingAdapter bidder, AcbCallback error) {
                    // A failed bid goes through loadListener, so it is reported on the work
                    // handler just like a load result.
                    loadListener.onLoaded(null, error);
                }
            });
            ((BiddingAdapter) adapter).startBid();
        } else {
            adapter.load(loadListener);
        }
    }

    /**
     * Drops the load; ads that still arrive are destroyed.
     */
    void cancel() {
        finished = true;
        destroyAdapter();
    }

    private void destroyAdapter() {
        final AcbBannerAdapter done = adapter;
        if (done != null) {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    done.destroy();
                }
            });
        }
    }

    private void finish(List<AdItem> ads, AcbCallback error) {
        if (finished) {
            if (ads != null) {
                for (AdItem ad : ads) {
                    ad.destroy();
                }
            }
            return;
        }
        // Set before the callback so that a second result arriving later is treated as late and
        // destroyed.
        finished = true;
        destroyAdapter();
        callback.onLoadFinish(this, ads, error);
        // Runs after callback so the strategy has stored these ads before VendorLoader drains its
        // queue and possibly ends the round.
        if (onDone != null) {
            onDone.run();
        }
    }
}
