/*
 * Runs one ad request for a placement and reports the result to a Callback. load checks settings,
 * then fetches ads from the PlacementController returned by getAdSource, on a Handler bound to the
 * calling thread. If too few ads arrive, it hands the remainder to an InitiativeLoadTask on the
 * shared SDK handler, which can draw more through consumeRemaining, and it may set a mediation
 * timeout. Every end of a load, success or error, goes through applyStatus. applyStatus may fill
 * the shortfall with mediation or fake ads, then calls onLoadFailed and release.
 */
package net.vallara.ads.loader;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.AcbSettings;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.base.log.AcbAnalytics;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.mediation.MediationHub;

public abstract class AdLoader {
    protected PlacementController adSource;
    /**
     * Ads still owed to the listener: set to the requested count in load and lowered by each
     * delivery in deliverAds. Zero or less means the request is fully served.
     */
    int pendingCount;
    protected String placementName;
    /**
     * Set by release. Once true, applyStatus does nothing and deliverAds returns ads to the ad
     * source instead of the listener.
     */
    public volatile boolean finished;
    protected Context context;
    protected Callback listener;
    /**
     * Created on the first load, so it is bound to the Looper of the thread that first calls load.
     * reportStatusDelayed and consumeRemaining post to it, so load must have run first.
     */
    private Handler handler;

    /**
     * Start of the current request in milliseconds, or -1 when unset. Every success or failure
     * event resets it, so only the first event of a request logs a real elapsed time and later
     * ones log invalid_time.
     */
    long loadStartTime = -1;

    /**
     * Ads still to be drawn by consumeRemaining, copied from pendingCount when the first fetch
     * falls short.
     */
    volatile int remaining;

    CopyOnWriteArrayList<AdItem> adPool = new CopyOnWriteArrayList<AdItem>();

    /**
     * Used in load as the delay, in milliseconds, before error 4 is reported, when it is above
     * zero.
     */
    int failureCount = 0;
    /**
     * Set when a load starts and never cleared in this class, so every later load call on the same
     * instance returns at once.
     */
    private boolean loading;

    private void applyStatus(AcbCallback status) {
        if (finished) {
            return;
        }
        if (listener != null) {
            // errors with codes 1, 2 and 4 get no fallback ads
            boolean retry = (status != null && status.code != 2 && status.code != 4 && status.code != 1);
            // A null status means success and skips every fallback. Fallbacks also need ads still
            // owed.
            if (retry && pendingCount > 0) {
                List<AdItem> ads = new ArrayList<AdItem>();
                // 27 is reported when every ad is to be faked
                if (status.code == 27) {
                    for (int i = 0; i < pendingCount; i++) {
                        ads.add(createAd());
                    }
                    deliverAds(ads);
                    // Clearing status turns the onLoadFailed call below into a plain completion
                    // and suppresses the failure event.
                    status = null;
                }

                // Mediation is asked for whatever is still owed. Status 25, which load schedules
                // for when the mediation timeout expires, is cleared because the shortfall went to
                // mediation; other errors are still reported.
                if (getAdSource() != null && isMediationReady()) {
                    ads = new ArrayList<AdItem>();
                    ads.addAll(MediationHub.getInstance().getAdProvider().fetchAds(pendingCount, this, placementName));
                    deliverAds(ads);
                    if (status != null && status.code == 25) {
                        status = null;
                    }
                }
                // With fake_when_no_fill, any error that reaches here ends as success with
                // generated ads. For example, if 3 were requested and mediation returned 1, two
                // createAd results are delivered.
                if (AcbSettings.Holder.getInstance().isOptionEnabled("fake_when_no_fill")) {
                    ads = new ArrayList<AdItem>();
                    for (int i = 0; i < pendingCount; i++) {
                        ads.add(createAd());
                    }
                    deliverAds(ads);
                    status = null;
                }
            }
            // Also called when status is null, so a listener receives onLoadFailed(null) as the
            // end of a load that finished without error.
            listener.onLoadFailed(status);
            if (status != null) {
                String elapsedTime = (loadStartTime == -1) ? "invalid_time" : AcbAnalytics.formatElapsedTime(System.currentTimeMillis() - loadStartTime);
                Map<String, String> fillSuccessEventTags = new HashMap<String, String>();
                fillSuccessEventTags.put("placement_name", placementName);
                fillSuccessEventTags.put("reason", AcbError.getReason(status));
                fillSuccessEventTags.put("elapsed_time", elapsedTime);
                AcbAnalytics.logEvent("ad_load_failed", fillSuccessEventTags, pendingCount);
                loadStartTime = -1;
            }
        }
        // Any call that gets past the finished check ends the request here, dropping the listener
        // and every queued callback.
        release();
    }

    public abstract PlacementController getAdSource();

    /**
     * While the request is active, ads go to the listener after a success event and pendingCount
     * drops by their number. Ads that arrive after release, or with no listener, are given back to
     * the ad source. Null or empty lists are ignored.
     */
    private void deliverAds(List<AdItem> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        if (listener != null && !finished) {
            String elapsedTime = (loadStartTime == -1) ? "invalid_time" : AcbAnalytics.formatElapsedTime(System.currentTimeMillis() - loadStartTime);
            Map<String, String> fillSuccessEventTags = new HashMap<String, String>();
            fillSuccessEventTags.put("placement_name", placementName);
            fillSuccessEventTags.put("elapsed_time", elapsedTime);
            AcbAnalytics.logEvent("ad_load_success", fillSuccessEventTags, ads.size());
            loadStartTime = -1;
            pendingCount -= ads.size();
            listener.onAdsLoaded(ads);
        } else {
            getAdSource().addAds(ads);
        }
    }

    /**
     * Starts a request for count ads unless one already started on this instance or
     * AcbSettings.canLoad refuses it. The checks and the first fetch run later in a Runnable on
     * this loader's handler, so results reach the listener asynchronously.
     */
    public final void load(final int count, final Callback listener) {
        if (loading) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }

        if (AcbSettings.Holder.getInstance().canLoad(this, count, listener)) {
            loading = true;
            pendingCount = count;
            this.listener = listener;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    String methodLog = AcbCacheStore.begin("load");
                    try {
                        reportAdLoad(count);
                        loadStartTime = System.currentTimeMillis();

                        // A positive failureCount schedules error 4, using that value as the delay
                        // in milliseconds; the load still continues below.
                        if (failureCount > 0) {
                            reportStatusDelayed(AcbError.create(4), failureCount);
                        }
                        // Debug builds fail fast with an AssertionError. Otherwise the request
                        // ends with error 1, which gets no fallback ads.
                        if (AdLoader.this.listener == null || count <= 0) {
                            if (AcbLog.isDebug()) {
                                String errMsg;
                                if (AdLoader.this.listener == null) {
                                    errMsg = "listener is null";
                                } else {
                                    errMsg = "count <= 0";
                                }
                                AcbLog.error("AcdAd-Test", errMsg);
                                throw new AssertionError(errMsg);
                            }
                            applyStatus(AcbError.create(1));
                            return;
                        }
                        if (getAdSource() == null) {
                            applyStatus(AcbError.create(2));
                            return;
                        }

                        // Error 26 is not among the codes excluded from fallbacks, so mediation or
                        // fake_when_no_fill can still fill it in applyStatus.
                        if (AcbSettings.Holder.getInstance().isOptionEnabled("all_no_fill")) {
                            applyStatus(AcbError.create(26));
                            return;
                        }

                        // Error 27 makes applyStatus deliver pendingCount fake ads and finish
                        // without error.
                        if (AcbSettings.Holder.getInstance().isOptionEnabled("all_fake")) {
                            applyStatus(AcbError.create(27));
                            return;
                        }

                        // The first fetch is synchronous. For example, count 3 with one ad
                        // returned leaves pendingCount 2, so remaining becomes 2 and the rest is
                        // loaded in the background.
                        List<AdItem> adItems = getAdSource().fetchAd(count, AdLoader.this, placementName);
                        deliverAds(adItems);
                        if (pendingCount <= 0) {
                            applyStatus(null);

                        } else {
                            remaining = pendingCount;
                            PlacementController adSource = getAdSource();
                            Handler handler = AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler;
                            handler.post(new InitiativeLoadTask(adSource, context, AdLoader.this));
                            // With mediation on, error 25 fires after the configured timeout
                            // unless the request ends first. applyStatus then takes the shortfall
                            // from mediation.
                            if (isMediationReady()) {
                                reportStatusDelayed(AcbError.create(25), getAdSource().config.mediation.timeoutMillis);
                            }
                        }
                    } finally {
                        AcbCacheStore.end(methodLog);
                    }
                }
            });
        }
    }

    /**
     * Posted on this loader's handler, so release removes it before it runs if the request ends
     * first.
     */
    final void reportStatusDelayed(final AcbCallback status, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                applyStatus(status);
            }
        }, delay);
    }

    final boolean addToPool(AdItem ad) {
        return NetworkUtils.containsAd(adPool, ad);
    }

    public abstract AdItem createAd();

    /**
     * Draws up to remaining ads from the ad source on the calling thread, lowers remaining at once
     * and returns what is left. For example, remaining 2 with one ad fetched returns 1. Delivery
     * is posted to this loader's handler so listener callbacks stay on its thread, and the request
     * finishes there once pendingCount reaches zero.
     */
    final int consumeRemaining() {
        final List<AdItem> ads = getAdSource().fetchAd(remaining, this, placementName);
        int left = remaining -= ads.size();
        if (ads.size() != 0) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    deliverAds(ads);
                    if (pendingCount <= 0) {
                        applyStatus(null);
                    }
                }
            });
        }
        return left;
    }

    /**
     * Needs getAdSource to be non-null, since it reads the source's mediation config.
     */
    final boolean isMediationReady() {
        return getAdSource().config.mediation.enabled && MediationHub.getInstance().getAdProvider() != null;
    }

    /**
     * Clears the listener, marks the request finished and posts a CancelLoadTask for adSource on
     * the SDK handler. It then drops every runnable still queued on this loader's handler,
     * including delayed error reports and pending deliveries.
     */
    public final void release() {
        listener = null;
        finished = true;
        if (adSource != null) {
            PlacementController adSource = this.adSource;
            Handler handler = AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler;
            handler.post(new CancelLoadTask(adSource, this));
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * onLoadFailed receives null when the request ends without error.
     */
    public interface Callback {
        void onAdsLoaded(List<AdItem> ads);

        void onLoadFailed(AcbCallback status);
    }

    /**
     * Logs the number of ads still owed as the event count.
     */
    public final void reportLoadCancelled() {
        Map<String, String> eventTags = new HashMap<String, String>();
        eventTags.put("placement_name", placementName);
        AcbAnalytics.logEvent("ad_load_cancel", eventTags, pendingCount);
    }

    public AdLoader(String placementName) {
        this.context = AcbContextHolder.getContext();
        this.placementName = placementName;
    }

    private void reportAdLoad(int numberOfAdRequested) {
        Map<String, String> reportAdLoadEventTags = new HashMap<String, String>();
        reportAdLoadEventTags.put("placement_name", placementName);
        AcbAnalytics.logEvent("ad_load", reportAdLoadEventTags, numberOfAdRequested);
    }

}
