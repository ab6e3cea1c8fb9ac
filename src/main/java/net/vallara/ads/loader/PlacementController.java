/*
 * Keeps one placement's ad pool ranked with the highest cpm first and drives three load strategies
 * to fill it. Broadcasts, addAds, removals and fetches post work to the SDK work handler, where
 * refresh reruns refreshStrategies. That method decides which strategy starts or stops from the
 * screen state, the trigger, the preload targets and the pending initiative requests. Strategies
 * report back through onLoadFinish, which merges the ads, serves queued loaders and notifies
 * listeners on the main handler, or through onLoadError. Methods that touch the pool synchronize
 * on the controller, and the fetch counters persist in preferences for the fill rate.
 */
package net.vallara.ads.loader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.log.AcbAnalytics;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.preference.AcbPreferences;
import net.vallara.ads.common.session.SessionMonitor;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.BroadcastListener;
import net.vallara.ads.common.utils.ReceiverRegistry;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.loader.strategy.BaseLoadStrategy;
import net.vallara.ads.loader.strategy.HigherCpmStrategy;
import net.vallara.ads.loader.strategy.LoadStrategy;
import net.vallara.ads.loader.strategy.PreemptionStrategy;

public final class PlacementController implements BaseLoadStrategy.StrategyListener, BroadcastListener {
    private AcbCallback lastError;
    /**
     * Looked up lazily on the first isNetworkUsable call and then reused.
     */
    private ConnectivityManager connectivityManager;
    public PlacementConfig config;
    /**
     * Loaders still waiting for ads. While this is non-empty, refreshStrategies keeps the load
     * strategy running. Entries leave when consumeRemaining reaches 0, on a load strategy error,
     * on cancel, or on destroy.
     */
    List<AdLoader> initiativeRequests = new ArrayList();
    /**
     * Ranked by mergeAds, highest cpm first, so the head is what doFetchAd, removeAd(null) and
     * getHighestCpm read.
     */
    LinkedList<AdItem> adPool = new LinkedList();
    /**
     * Ads a preload still wants. PreloadTask sets it, mergeAds lowers it by each net gain in pool
     * size, and stopStrategies resets it to -1; while it is positive it becomes the load
     * strategy's fetch count.
     */
    int preloadCount = 0;
    /**
     * Set first by DestroyTask; onReceive then ignores every later broadcast.
     */
    boolean destroyed = false;
    /**
     * Its own monitor guards it while NotifyListenersTask copies it.
     */
    public final ArrayList<PriorityListener> listeners = new ArrayList();
    /**
     * Restored from and saved to preferences under "callFetchCount"; it is the denominator of
     * getFillRate.
     */
    int fetchCallCount = 0;
    private int fetchSuccessCount = 0;
    /**
     * Set by requestLoad with a null loader when the network is usable. Cleared by requestLoad
     * otherwise and by stopStrategies. It only starts a load when the placement has a trigger and
     * the fetch count is positive.
     */
    boolean initiativeLoadPending;
    private PlacementManager controllerCallback;
    /**
     * Created lazily by getLoadStrategy; ResumeLoadTask reads it directly so that it does not
     * create it.
     */
    LoadStrategy loadStrategy;
    private List<BaseLoadStrategy> strategies;
    /**
     * Runs only for a cpm-targeted preload; see refreshStrategies.
     */
    HigherCpmStrategy preemptionStrategy;
    /**
     * Runs while the pool is non-empty and preemptionConfig is enabled, given the best non-expired
     * pooled cpm.
     */
    PreemptionStrategy cpmStrategy;
    private Context appContext;
    /**
     * Last connectivity seen by onReceive; only a change re-evaluates the trigger state.
     */
    boolean networkAvailable;
    /**
     * Set by ResumeLoadTask when a strategy was still loading. LoadWatcher.finishLoading is then
     * owed, and onLoadError or destroy pays it and clears the flag.
     */
    boolean pendingSessionListener;
    /**
     * When positive, a preload only wants ads above this cpm: the load strategy fetches 0 and the
     * preemption strategy is given this value.
     */
    float preloadCpm = -1.0f;

    /**
     * Told after each successful load, on the main handler, in descending getPriority order.
     */
    public interface PriorityListener {
        void onAdsChanged();

        int getPriority();
    }

    /**
     * Used in onLoadFinish to sort each new batch before it is merged into the pool.
     */
    private final class PriorityComparator implements Comparator<AdItem> {
        private PriorityComparator() {
        }

        @Override
        public final int compare(AdItem adItem, AdItem adItem2) {
            return PlacementController.compareAds(adItem, adItem2);
        }
    }

    /**
     * Builds the strategy list in priority order, restores the fetch counters, and registers for
     * broadcasts. SCREEN_OFF is always registered. Connectivity, session and screen-on actions are
     * registered only for the matching triggers.
     */
    public PlacementController(Context context, PlacementConfig placementConfig, PlacementManager placementManager) {
        AcbLog.log("AcbAdPlacementController  construct  " + this);
        AcbLog.log("AcbAdPlacementController  construct  isPreload  " + (placementConfig != null && placementConfig.trigger != null));
        this.config = placementConfig;
        this.appContext = context.getApplicationContext();
        this.controllerCallback = placementManager;
        this.strategies = new ArrayList();
        // List order is the blocking order used by canStartStrategy: load, then preemption, then
        // cpm.
        this.strategies.add(getLoadStrategy());
        this.strategies.add(getPreemptionStrategy());
        this.strategies.add(getCpmStrategy());
        this.fetchSuccessCount = AcbPreferences.getInstance().getInt("fetchSuccessCount");
        this.fetchCallCount = AcbPreferences.getInstance().getInt("callFetchCount");
        AcbAnalytics.initPlacement(this.config);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        if (this.config.hasScreenTrigger() || this.config.hasSessionTrigger()) {
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            if (this.config.hasSessionTrigger()) {
                intentFilter.addAction("net.acb.diverse.session.SESSION_START");
                intentFilter.addAction("net.acb.diverse.session.SESSION_END");
            }
            if (this.config.hasScreenTrigger()) {
                intentFilter.addAction("android.intent.action.SCREEN_ON");
            }
            // The initial trigger state is evaluated on the work thread, the same thread that
            // later broadcasts use.
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
                @Override
                public final void run() {
                    PlacementController.updateTriggerState(PlacementController.this);
                }
            });
        }
        ReceiverRegistry.register(this, intentFilter);
    }

    /**
     * Best cpm a fresh load could reach: the cpm of the first ad unit of each vendor, skipping
     * vendors with none, or 0 when no vendor has a unit. With first-unit cpms 2.0 and 5.5, the
     * result is 5.5. PreloadTask compares its target against this value.
     */
    static float compareAdsMaxCpm(PlacementConfig placementConfig) {
        float maxCpm = 0.0f;
        for (int i = 0; i < placementConfig.sourceConfig.vendors.size(); i++) {
            if (!placementConfig.sourceConfig.vendors.get(i).adUnits.isEmpty()) {
                float cpm = placementConfig.sourceConfig.vendors.get(i).adUnits.get(0).cpm;
                if (cpm > maxCpm) {
                    maxCpm = cpm;
                }
            }
        }
        return maxCpm;
    }

    // Higher cpm first; on equal cpm the ad with the higher load order comes first.
    static int compareAds(AdItem adItem, AdItem adItem2) {
        // For example, cpm 3 against cpm 5 gives -1; equal cpm with loadOrder 2 against 1 gives
        // -1; loadOrder 1 against 2 gives 1; identical cpm and loadOrder give 0.
        int result = 1;
        if (!(adItem.cpm > adItem2.cpm)) {
            if (adItem.cpm < adItem2.cpm) {
                result = -1;
            } else if (adItem.loadOrder > adItem2.loadOrder) {
                result = -1;
            } else if (adItem.loadOrder >= adItem2.loadOrder) {
                result = 0;
            }
        }
        return result;
    }

    // Starts or stops loading according to the placement's trigger and the screen state.
    static void updateTriggerState(PlacementController controller) {
        boolean isScreenOn = isScreenOn();
        // A null trigger leaves LoadWatcher and the strategies untouched.
        if (controller.config.trigger != null) {
            switch (controller.config.trigger.type) {
                // Session placements load only while a session is active and the screen is on;
                // otherwise they leave the watcher and stop preloading.
                case SESSION:
                    if (SessionMonitor.isSessionActive() && isScreenOn) {
                        LoadWatcher.enqueue(controller);
                        break;
                    }
                    LoadWatcher.dequeue(controller);
                    controller.stopStrategies();
                    break;
                case APP:
                    if (isScreenOn) {
                        LoadWatcher.enqueue(controller);
                        break;
                    }
                    LoadWatcher.dequeue(controller);
                    controller.stopStrategies();
                    break;
                // Initiative placements are never enqueued here; they only stop when the screen
                // turns off.
                case INITIATIVE:
                    if (!isScreenOn) {
                        controller.stopStrategies();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Queues an initiative request, or marks a pending load when the network allows it, then refreshes.
    static void requestLoad(PlacementController controller, AdLoader loader) {
        // The trace token is always closed in finally, even when the body throws.
        String traceToken = AcbCacheStore.begin("load_controller_thread");
        try {
            if (loader != null) {
                AcbLog.debug("AcdAd-Test", loader.placementName + ": initiative request");
                controller.initiativeRequests.add(loader);
            } else if (controller.isNetworkUsable()) {
                controller.initiativeLoadPending = true;
            } else {
                controller.initiativeLoadPending = false;
            }
            controller.refresh();
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (Throwable th) {
            }
        } finally {
            AcbCacheStore.end(traceToken);
        }
    }

    /**
     * True only for an enabled placement on a connected network, and on Wi-Fi when
     * wifiOnly is set. Any failure reading network state counts as unusable.
     */
    final boolean isNetworkUsable() {
        boolean usable = false;
        if (this.config.isEnabled()) {
            NetworkInfo activeNetworkInfo;
            try {
                if (this.connectivityManager == null) {
                    // The service is looked up once from the application context and cached in the
                    // field.
                    this.connectivityManager = (ConnectivityManager) AcbContextHolder.getContext().getApplicationContext().getSystemService("connectivity");
                }
                activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            } catch (Throwable th) {
                activeNetworkInfo = null;
                try {
                    Crashlytics.logException(th);
                } catch (Throwable th2) {
                }
            }
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // For example, a connected mobile network with wifiOnly set gives false, and the
                // same network without wifiOnly gives true.
                if (!this.config.wifiOnly || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    usable = true;
                }
                return usable;
            }
        }
        return false;
    }

    /**
     * Any failure reading the power service reports the screen as off, which makes
     * refreshStrategies stop loading.
     */
    static Boolean isScreenOn() {
        boolean screenOn;
        try {
            screenOn = ((PowerManager) AcbContextHolder.getContext().getSystemService("power")).isScreenOn();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            screenOn = false;
            try {
                Crashlytics.logException(e);
            } catch (Throwable th) {
            }
        }
        return Boolean.valueOf(screenOn);
    }

    /**
     * getPackageInfo throws when the package is absent; that failure is logged and read as not
     * installed.
     */
    private static boolean isPackageInstalled(String packageName) {
        boolean installed = true;
        PackageManager packageManager = AcbContextHolder.getContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (Throwable th) {
            }
            installed = false;
        }
        return installed;
    }

    // A strategy may only run while no strategy ahead of it is loading.
    private boolean canStartStrategy(BaseLoadStrategy baseLoadStrategy) {
        int position = 0;
        try {
            // indexOf gives -1 for a strategy not in the list, so the loop below does not run and
            // the strategy may start. The cpm strategy at index 2 waits while either of the first
            // two is LOADING.
            position = this.strategies.indexOf(baseLoadStrategy);
        } catch (Throwable th) {
            position = 0;
            try {
                Crashlytics.logException(th);
            } catch (Throwable th2) {
            }
        }
        for (int index = 0; index < position; index++) {
            if (this.strategies.get(index).getState() == BaseLoadStrategy.State.LOADING) {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, 10 fetch calls with 7 full fetches give 0.7; no calls give 0 instead of
     * dividing by zero.
     */
    public final float getFillRate() {
        return this.fetchCallCount == 0 ? 0.0f : ((float) this.fetchSuccessCount) / ((float) this.fetchCallCount);
    }

    /**
     * Wants count ads in the pool: loads the shortfall (see PreloadTask). Runs on the SDK thread.
     */
    final void preload(Context context, int count) {
        // The task runs synchronously on the caller's thread; it is not posted.
        new PreloadTask(this, count, context).run();
    }

    /**
     * Same as doFetchAd; both lock the controller, so concurrent fetches cannot hand out the same
     * pooled ad.
     */
    public final synchronized List<AdItem> fetchAd(int count, AdLoader adLoader, String fetchTag) {
        return doFetchAd(count, adLoader, fetchTag);
    }

    /**
     * Removes ads whose package is already installed on the device; ads with no package name are
     * kept.
     */
    private static void filterInstalledPackages(List<AdItem> list) {
        Iterator<AdItem> it = list.iterator();
        while (it.hasNext()) {
            AdItem adItem = it.next();
            if (!TextUtils.isEmpty(adItem.getPackageName()) && isPackageInstalled(adItem.getPackageName())) {
                it.remove();
                if (AcbLog.isDebug()) {
                    AcbLog.debug("AcdAd-Test", "Remove ad(packageName=" + adItem.getPackageName() + ") due to filterPackage");
                }
            }
        }
    }

    @Override
    public final void onReceive(final Intent intent) {
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (!PlacementController.this.destroyed && intent != null) {
                    String action = intent.getAction();
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        boolean connected = NetworkUtils.isNetworkConnected(NetworkUtils.getActiveNetwork());
                        if (connected != PlacementController.this.networkAvailable) {
                            PlacementController.updateTriggerState(PlacementController.this);
                            // Updated after the trigger check. It starts as false, so the first
                            // connected broadcast always counts as a change.
                            PlacementController.this.networkAvailable = connected;
                        }
                    } else {
                        if ("android.intent.action.SCREEN_OFF".equals(action)) {
                            if (!PlacementController.this.config.isEnabled()) {
                                if (!PlacementController.isGlobalOrForced(false)) {
                                    // isGlobalOrForced(false) is false here, so strategies are
                                    // refreshed as if the screen were off, which stops them.
                                    PlacementController.this.refreshStrategies(false);
                                }
                                return;
                            }
                        } else if (!"android.intent.action.SCREEN_ON".equals(action)
                                && !"net.acb.diverse.session.SESSION_START".equals(action)
                                && !"net.acb.diverse.session.SESSION_END".equals(action)) {
                            return;
                        }
                        PlacementController.updateTriggerState(PlacementController.this);
                    }
                }
            }
        });
    }

    /**
     * Merged on the work thread with keepBest, without the sorting or installed-package filter
     * that onLoadFinish applies.
     */
    public final void addAds(final List<AdItem> list) {
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
            @Override
            public final void run() {
                PlacementController.this.mergeAds(PlacementController.this.config.keepBest, PlacementController.this.adPool, list);
                PlacementController.this.refresh();
            }
        });
    }

    @Override
    public final void onLoadFinish(BaseLoadStrategy baseLoadStrategy, List<AdItem> list) {
        AcbLog.debug(getClass().getName(), (baseLoadStrategy == getLoadStrategy() ? "LoadStrategy" : "PreemptionStrategy") + " loaded " + (list == null ? 0 : list.size()) + " ads");
        Collections.sort(list, new PriorityComparator());
        if (this.config.filterInstalled) {
            filterInstalledPackages(list);
        }
        mergeAds(this.config.keepBest, this.adPool, list);
        Iterator<AdLoader> it = this.initiativeRequests.iterator();
        // Each loader whose consumeRemaining returns 0 is satisfied and dropped; the loop stops
        // early once the pool empties.
        while (it.hasNext() && getPoolSize() != 0) {
            if (it.next().consumeRemaining() == 0) {
                it.remove();
            }
        }
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new NotifyListenersTask(this));
        refresh();
    }

    @Override
    public final void onLoadError(BaseLoadStrategy baseLoadStrategy, AcbCallback acbCallback) {
        this.lastError = acbCallback;
        if (baseLoadStrategy == getLoadStrategy()) {
            Iterator<AdLoader> it = this.initiativeRequests.iterator();
            while (it.hasNext()) {
                AcbCallback acbError;
                if (acbCallback != null) {
                    acbError = acbCallback;
                } else {
                    acbError = AcbError.create(20);
                }
                it.next().reportStatusDelayed(acbError, 0L);
                it.remove();
            }
        }
        if (baseLoadStrategy == getLoadStrategy() || baseLoadStrategy == getPreemptionStrategy()) {
            if (this.config.isEnabled()) {
                stopStrategies();
            }
        }
        if (this.pendingSessionListener) {
            LoadWatcher.finishLoading((BroadcastListener) this);
            this.pendingSessionListener = false;
        }
    }

    public final synchronized int getPoolSize() {
        return this.adPool.size();
    }

    final synchronized void removeAd(AdItem adItem) {
        // Listeners are cleared first so that a later display or close of this ad does not remove
        // it again. A null argument removes the pool head instead.
        if (adItem != null) {
            adItem.setDisplayListener(null);
            adItem.setClosedListener(null);
            this.adPool.remove(adItem);
        } else if (this.adPool.size() > 0) {
            adItem = this.adPool.get(0);
            adItem.setDisplayListener(null);
            adItem.setClosedListener(null);
            this.adPool.remove(0);
        }
        AcbAnalytics.updateInventory(this.config, this.adPool.size());
        // Only expired ads are destroyed here. A fetched ad leaves the pool intact and passes to
        // the caller.
        if (adItem != null && adItem.isExpired()) {
            Map<String, String> a = AcbAnalytics.buildParams(adItem.getSource());
            a.put("reason", "expired");
            AcbAnalytics.logEvent("ad_discard", a, 1);
            adItem.destroy();
        }
        if (AcbLog.isDebug()) {
            AcbLog.debug("AdPlacementController Inventory", "Ad Inventory : " + this.adPool.size() + "   :removed");
        }
        // Refresh is posted rather than called, so the pool can be topped up on the work thread
        // after each removal.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
            @Override
            public final void run() {
                PlacementController.this.refresh();
            }
        });
    }

    public final synchronized float getHighestCpm() {
        // The head holds the highest cpm because mergeAds keeps the pool ranked, expired ads
        // included.
        return this.adPool.isEmpty() ? 0.0f : this.adPool.getFirst().cpm;
    }

    private synchronized Float getMaxCpmInPool() {
        Float valueOf;
        // The first non-expired ad is the best live one in the ranked pool. With no live ad the
        // result is Float.MAX_VALUE, which is what setMaxCpm then receives.
        for (AdItem adItem : this.adPool) {
            if (!adItem.isExpired()) {
                AcbLog.info("AcbAdPlacementController", "Get Max Cpm In Ad Pool = " + adItem.cpm);
                valueOf = Float.valueOf(adItem.cpm);
                return valueOf;
            }
        }
        valueOf = Float.valueOf(Float.MAX_VALUE);
        return valueOf;
    }

    private synchronized boolean isPoolEmpty() {
        return this.adPool.isEmpty();
    }

    /**
     * Takes up to count ads from the head of the pool and removes them, together with expired ads met
     * on the way. Every call counts toward the fill rate, even when count <= 0; a call counts as a
     * success only when all count ads are returned.
     */
    public final synchronized List<AdItem> doFetchAd(int count, AdLoader adLoader, String fetchTag) {
        String traceToken = AcbCacheStore.begin("fetchAd");
        // At the int limit both counters are halved instead of incremented, which keeps their
        // ratio. For example, MAX_VALUE calls with 2^30 successes become 2^30 - 1 and 2^29.
        if (this.fetchCallCount == Integer.MAX_VALUE) {
            this.fetchCallCount /= 2;
            this.fetchSuccessCount /= 2;
        } else {
            this.fetchCallCount++;
        }
        AcbPreferences.getInstance().putInt("callFetchCount", this.fetchCallCount);
        try {
            List<AdItem> list = new ArrayList<>();
            List<AdItem> expiredList = new ArrayList<>();
            // A non-positive count still counts as a call but returns an empty list before the
            // pool is scanned, so the fill rate drops.
            if (count <= 0) {
                return list;
            }
            for (AdItem adItem : this.adPool) {
                if (!adItem.isExpired()) {
                    // With dedupe on, an ad matching one already picked for this call is left in
                    // the pool.
                    if (this.config.dedupe && NetworkUtils.containsAd(list, adItem)) {
                        if (AcbLog.isDebug()) {
                            AcbLog.log("Duplicate ad {" + adItem.getLogName() + "}");
                        }
                        continue;
                    }
                    // When the loader's source has dedupe on, an ad for which addToPool returns
                    // true is skipped; any other ad is also added to the loader's adPool.
                    if (adLoader != null && (adLoader.getAdSource() != null ? adLoader.getAdSource().config.dedupe : false)) {
                        if (adLoader.addToPool(adItem)) {
                            continue;
                        }
                        adLoader.adPool.add(adItem);
                    }
                    adItem.setFetchTag(fetchTag);
                    list.add(adItem);
                } else {
                    expiredList.add(adItem);
                }
                // Scanning stops once count ads are picked, so expired ads further down stay until a
                // later fetch.
                if (list.size() != count) {
                    continue;
                }
                if (this.fetchSuccessCount == Integer.MAX_VALUE) {
                    this.fetchCallCount /= 2;
                    this.fetchSuccessCount /= 2;
                } else {
                    this.fetchSuccessCount++;
                }
                AcbPreferences.getInstance().putInt("fetchSuccessCount", this.fetchSuccessCount);
                break;
            }
            // Removal happens after the scan, because removing while iterating adPool would break
            // the iterator. removeAd re-enters this controller's lock.
            for (AdItem removeAd : list) {
                removeAd(removeAd);
            }
            for (AdItem removeAd2 : expiredList) {
                removeAd(removeAd2);
            }
            // Analytics are logged only for fetches without a loader. For example, count 3 with 1
            // ad returned logs 3 fetched, 1 succeeded and 2 failed, with the reason taken from the
            // load strategy's state.
            if (adLoader == null) {
                Map<String, String> fetchParams = new HashMap<>();
                fetchParams.put("placement_name", this.config.placementName);
                AcbAnalytics.logEvent("ad_fetch", fetchParams, count);
                AcbAnalytics.logEvent("ad_fetch_success", fetchParams, list.size());
                Map<String, String> failedParams = new HashMap<>();
                failedParams.put("placement_name", this.config.placementName);
                if (getLoadStrategy().getState() != BaseLoadStrategy.State.FINISHED) {
                    failedParams.put("reason", "ad_fetch_failed_when_loading");
                } else {
                    failedParams.put("reason", "ad_fetch_failed_loading_finished");
                }
                AcbAnalytics.logEvent("ad_fetch_failed", failedParams, count - list.size());
            }
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
                @Override
                public final void run() {
                    PlacementController.this.refresh();
                }
            });
            return list;
        } finally {
            AcbCacheStore.end(traceToken);
        }
    }

    /**
     * The getter is synchronized, so racing callers share one lazily built instance wired back to
     * this controller.
     */
    final synchronized LoadStrategy getLoadStrategy() {
        if (this.loadStrategy == null) {
            this.loadStrategy = new LoadStrategy(this.config.sourceConfig, this.config.loadConfig);
            this.loadStrategy.setPlacementConfig(this.config);
            this.loadStrategy.controller = this;
        }
        return this.loadStrategy;
    }

    final synchronized HigherCpmStrategy getPreemptionStrategy() {
        if (this.preemptionStrategy == null) {
            this.preemptionStrategy = new HigherCpmStrategy(this.config.sourceConfig, this.config.loadConfig);
            this.preemptionStrategy.setPlacementConfig(this.config);
            this.preemptionStrategy.controller = this;
        }
        return this.preemptionStrategy;
    }

    final synchronized PreemptionStrategy getCpmStrategy() {
        if (this.cpmStrategy == null) {
            // Unlike the other two strategies, this one is configured with preemptionConfig rather
            // than loadConfig.
            this.cpmStrategy = new PreemptionStrategy(this.config.sourceConfig, this.config.preemptionConfig);
            this.cpmStrategy.setPlacementConfig(this.config);
            this.cpmStrategy.controller = this;
        }
        return this.cpmStrategy;
    }

    /**
     * Detaches from the manager, destroys every pooled ad, releases a watcher slot owed by
     * ResumeLoadTask, and unregisters the receiver. DestroyTask calls this after cancelling the
     * strategies.
     */
    final synchronized void destroy() {
        AcbLog.log("AcbAdPlacementController  destory  " + this);
        if (this.controllerCallback != null) {
            this.controllerCallback.removeLoader(this);
            this.controllerCallback = null;
        }
        if (this.adPool != null) {
            for (AdItem adItem : this.adPool) {
                if (adItem != null) {
                    adItem.destroy();
                }
            }
            this.adPool.clear();
        }
        if (this.pendingSessionListener) {
            LoadWatcher.finishLoading((BroadcastListener) this);
            this.pendingSessionListener = false;
        }
        ReceiverRegistry.unregister(this);
    }

    /**
     * Inserts each ad of newAds into list in rank order. With dropConflicts set, at most one conflicting ad is
     * dropped for each inserted ad.
     */
    final synchronized void mergeAds(boolean dropConflicts, List<AdItem> list, List<AdItem> newAds) {
        int size = list.size();
        for (int i = 0; i < newAds.size(); i++) {
            int insertIndex;
            AdItem adItem = newAds.get(i);
            AdItem.getCurrentActivity();
            // Displaying or closing a pooled ad removes it from the pool on the work thread.
            adItem.setDisplayListener(new AdItem.OnAdDisplayListener() {
                @Override
                public final void onAdDisplayed(final AdItem adItem) {
                    AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            PlacementController.this.removeAd(adItem);
                        }
                    });
                }
            });
            adItem.setClosedListener(new AdItem.OnAdClosedListener() {
                @Override
                public final void onAdClosed(final AdItem adItem) {
                    AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            PlacementController.this.removeAd(adItem);
                        }
                    });
                }
            });
            if (this.config.trimOptions.trimHead) {
                adItem.trimHead();
            }
            if (this.config.trimOptions.trimTail) {
                adItem.trimTail();
            }
            // The new ad goes in front of the first ad it ranks at or above. With pool cpms [5, 3,
            // 1], a new ad with cpm 4 gets -1 against 5 and 1 against 3, so it lands at index 1:
            // [5, 4, 3, 1]. If it ranks below all of them, it is appended.
            insertIndex = -1;
            int index = 0;
            while (index < list.size()) {
                if (compareAds(adItem, list.get(index)) >= 0) {
                    insertIndex = index;
                    break;
                }
                index++;
            }
            if (insertIndex == -1) {
                insertIndex = list.size();
                list.add(adItem);
            } else {
                list.add(insertIndex, adItem);
            }
            if (AcbLog.isDebug()) {
                AcbLog.debug("AcdAd-Test", "add ad(" + adItem.getLogName() + ") into inventory");
            }
            if (dropConflicts) {
                // Of the new ad and the first ad it conflicts with, the weaker one is dropped.
                int removeIndex = -1;
                for (index = 0; index < list.size(); index++) {
                    AdItem adItem2 = list.get(index);
                    if (adItem2 == adItem || !adItem.conflictsWith(adItem2)) {
                        continue;
                    }
                    removeIndex = index;
                    // When the new ad has the higher cpm, the older ad is dropped. A lower cpm, or
                    // an equal cpm with a loadOrder no greater than the other's, drops the new ad
                    // at insertIndex instead. For example, new cpm 2 against a conflicting ad with
                    // cpm 3 removes the new ad.
                    if (!(adItem.cpm > adItem2.cpm)) {
                        if (adItem.cpm < adItem2.cpm) {
                            removeIndex = insertIndex;
                        } else if (adItem.loadOrder <= adItem2.loadOrder) {
                            removeIndex = insertIndex;
                        }
                    }
                    break;
                }
                if (removeIndex != -1 && list.size() > 0) {
                    AdItem adItem3 = list.get(removeIndex);
                    adItem3.setDisplayListener(null);
                    adItem3.setClosedListener(null);
                    adItem3.destroy();
                    list.remove(removeIndex);
                    if (AcbLog.isDebug()) {
                        AcbLog.debug("AcdAd-Test", "remove ad(" + adItem3.getLogName() + ") from inventory");
                    }
                }
            }
        }
        if (this.config.isEnabled()) {
            // The preload need shrinks by the net growth of the list. For example, preloadCount 3
            // with the list going from 2 to 4 leaves 1. Once it reaches 0 or below, the cpm target
            // is cleared.
            this.preloadCount -= list.size() - size;
            if (this.preloadCount <= 0) {
                this.preloadCpm = -1.0f;
            }
        }
        AcbAnalytics.updateInventory(this.config, this.adPool.size());
        logInventory();
    }

    private synchronized void logInventory() {
        // Runs only at verbose logging, listing each pooled ad's source name in pool order.
        if (AcbLog.isVerbose()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Placement\u2014> ").append(this.config.placementName).append(", Ad in pool:{ ");
            for (AdItem adItem : this.adPool) {
                stringBuilder.append("[ad ").append(adItem.getSource().getName()).append(" ], ");
            }
            AcbLog.verbose(stringBuilder.append("} END").toString());
        }
    }

    final void stopStrategies() {
        // Clears every preload target and any pending load; the refresh then stops the load
        // strategy unless initiative requests remain.
        this.preloadCount = -1;
        this.preloadCpm = -1.0f;
        this.initiativeLoadPending = false;
        refresh();
    }

    final void refresh() {
        // Every refresh uses the live screen state, so loading stops whenever the screen is off.
        refreshStrategies(isScreenOn().booleanValue());
    }

    /**
     * screenOn is the screen state. fetchCount is how many ads the load strategy should fetch. It is 0 when the
     * placement is disabled, during a cpm-targeted preload, or for an initiative trigger.
     * Otherwise it is the remaining preload count if positive, or else the trigger count minus the
     * pool size.
     */
    final void refreshStrategies(boolean screenOn) {
        boolean stopLoad;
        int fetchCount;
        if (!this.config.isEnabled()) {
            fetchCount = 0;
        } else if (this.preloadCpm > 0.0f) {
            fetchCount = 0;
        } else if (this.preloadCount > 0) {
            fetchCount = this.preloadCount;
        } else if (this.config.trigger == null || this.config.trigger.type == PlacementConfig.Trigger.Type.INITIATIVE) {
            fetchCount = 0;
        } else {
            // For example, trigger count 5 with 2 pooled ads gives 3; a full or overfull pool
            // gives 0 or less, and nothing is fetched.
            fetchCount = this.config.trigger.count - this.adPool.size();
        }
        // Loading stops when the screen is off. It also stops when no loader is queued and there
        // is no pending load with a positive fetch count.
        if (!isGlobalOrForced(screenOn) || ((this.config.trigger == null || !this.initiativeLoadPending || (this.initiativeLoadPending && fetchCount <= 0)) && this.initiativeRequests.size() == 0)) {
            stopLoad = true;
        } else {
            stopLoad = false;
        }
        if (stopLoad) {
            getLoadStrategy().stop();
            if (AcbLog.isDebug()) {
                AcbLog.debug("AdPlacementController", "Stop AdLoad Strategy");
            }
        } else if ((this.config.trigger != null && this.initiativeLoadPending && fetchCount > 0) || this.initiativeRequests.size() != 0) {
            // The strategy is named by what drives it: queued loaders first, then a count preload,
            // else the trigger's automatic refill.
            if (this.initiativeRequests.size() > 0) {
                getLoadStrategy().setName("loader");
            } else if (this.preloadCount > 0) {
                getLoadStrategy().setName("preload");
            } else {
                getLoadStrategy().setName("auto");
            }
            getLoadStrategy().start();
            if (AcbLog.isDebug()) {
                AcbLog.debug("AdPlacementController", "Start AdLoad Strategy");
            }
        }
        AcbLog.debug(getClass().getName(), "higherCPMStrategyModified");
        // The preemption strategy runs only during a cpm-targeted preload: PreloadTask sets both
        // fields, and no earlier strategy is loading.
        if (isGlobalOrForced(screenOn) && this.config.isEnabled() && canStartStrategy(getPreemptionStrategy()) && this.preloadCount > 0 && this.preloadCpm > 0.0f) {
            getPreemptionStrategy().setPreloadCpm(this.preloadCpm);
        } else {
            getPreemptionStrategy().stop();
        }
        AcbLog.debug(getClass().getName(), "preemptionStrategyModified");
        // The cpm strategy looks for ads that beat the best live pooled cpm, and only while the
        // pool is non-empty and the load and preemption strategies are idle.
        if (isGlobalOrForced(screenOn) && this.config.preemptionConfig.enabled && canStartStrategy(getCpmStrategy()) && !isPoolEmpty()) {
            getCpmStrategy().setMaxCpm(getMaxCpmInPool().floatValue());
        } else {
            getCpmStrategy().stop();
        }
    }

    // The region comparison is a build-time constant, so only the flag decides.
    static boolean isGlobalOrForced(boolean screenOn) {
        return screenOn || "global".equals("china");
    }
}
