/*
 * Abstract base that binds one set of placement parameters to a PlacementManager and offers
 * preload, fetch, activate and deactivate operations on named placements. The constructor
 * registers a remote-config listener, so every config change triggers a manager refresh posted to
 * the SDK main handler. preloadAd, setPlacements and removePlacements hand their work to the SDK
 * executor and return at once. fetchAds runs on the caller's thread, which is expected to be the
 * main thread. It asks the placement's controller for one ad, tops up from the fallback
 * controller, records the fetch, converts the ads through the subclass, and may pad with fake ads
 * depending on settings options.
 */
package net.vallara.ads.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AcbSettings;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.fallback.FallbackAdManager;
import net.vallara.goldeneye.config.ConfigChangeListener;
import net.vallara.stats.FetchRecorder;

public abstract class BaseAdManager {
    protected PlacementManager manager;
    protected PlacementParams placement;

    protected BaseAdManager(PlacementParams placement) {
        this.placement = placement;
        manager = new PlacementManager(this.placement);
        RemoteConfig.addChangeListener(new ConfigChangeListener() {
            @Override
            public final void onConfigChanged() {
                // The refresh is posted to the main handler, so the manager is refreshed on that
                // handler's thread whichever thread reports the change.
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BaseAdManager.this.manager.refresh();
                    }
                });
            }
        });
    }

    /**
     * Subclasses map the generic AdItem list to their concrete ad type; fetchAds appends whatever
     * this returns to its result.
     */
    public abstract <T extends AdItem> List<T> convertAds(List<AdItem> ads);

    /**
     * Looks up the placement config by name and asks the manager for the matching controller;
     * fetchAds and preloadAd both treat a null controller as nothing to load.
     */
    public final PlacementController getAdController(Context context, String placementName) {
        return this.manager.getLoader(context, this.manager.loadConfig(placementName));
    }

    public final void preloadAd(final int count, final String placementName) {
        // Validation and the preload gate run on the executor, and the preload itself is posted
        // again to workHandler, so it runs after two hand-offs.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // A count of zero or less, or a null or empty name, only logs an error.
                if (count > 0 && !TextUtils.isEmpty(placementName)) {
                    if (AcbSettings.Holder.getInstance().canPreload(BaseAdManager.this.placement, count, placementName)) {
                        final PlacementController controller = BaseAdManager.this.getAdController(AcbContextHolder.getContext(), placementName);
                        if (controller != null) {
                            // The context is read before posting so the work-handler task uses the
                            // same context the controller was resolved with.
                            final Context context = AcbContextHolder.getContext();
                            AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    controller.preload(context, count);
                                }
                            });
                        }
                    }
                } else {
                    AcbLog.error("Parameter is not legal");
                }
            }
        });
    }

    public final void bindActivity(Activity activity) {
        this.manager.notifyActivity(activity);
    }

    public final void removePlacements(final String... placements) {
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // A null or empty argument array is ignored without logging.
                if (placements != null && placements.length > 0) {
                    BaseAdManager.this.manager.deactivatePlacements(placements);
                }
            }
        });
    }

    public final PlacementManager getManager() {
        return this.manager;
    }

    public abstract AdItem createFakeAd(String placementName);

    public final void setPlacements(final String... placements) {
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                if (placements != null && placements.length > 0) {
                    BaseAdManager.this.manager.activatePlacements(placements);
                    // The placements are stored in RemoteConfig only after the manager has
                    // activated them.
                    RemoteConfig.put("CONFIG_PLACEMENTS", (Object) placements);
                }
            }
        });
    }

    public final <T extends AdItem> List<T> fetchAds(String placementName) {
        // fake is the number of fake ads appended at the end: it stays 1 under all_fake, drops to
        // 0 under all_no_fill, and otherwise depends on fake_when_no_fill.
        int fake = 1;
        AcbSdkConfig.AcbSdkConfigHolder.getInstance();
        // Calling off the main thread only logs in debug builds; the fetch still proceeds.
        if (Looper.myLooper() != Looper.getMainLooper() && AcbLog.isDebug()) {
            AcbLog.debugError("fetch \u65b9\u6cd5\u53ea\u80fd\u5728\u4e3b\u7ebf\u7a0b\u4e2d\u8c03\u7528");
        }
        List<T> result = new ArrayList<>();
        if (!AcbSettings.Holder.getInstance().isOptionEnabled("all_fake")) {
            if (AcbSettings.Holder.getInstance().isOptionEnabled("all_no_fill")) {
                fake = 0;
            } else {
                PlacementController controller = getAdController(AcbContextHolder.getContext(), placementName);
                if (controller != null) {
                    // Exactly one ad is requested from the placement's controller.
                    List<AdItem> ads = controller.doFetchAd(1, null, placementName);
                    // For example, an empty fetch gives delta 1, so the fallback controller is
                    // asked for one ad; a filled fetch gives delta 0 and skips the fallback.
                    int delta = 1 - ads.size();
                    // Top up from the fallback pool when the placement could not fill the request
                    if (delta > 0 && controller.config.fallback.enabled && FallbackAdManager.getInstance().getController() != null) {
                        List<AdItem> fetches = FallbackAdManager.getInstance().getController().doFetchAd(delta, null, placementName);
                        // Duplicates are not dropped but handed back to the fallback controller
                        // through addAds, so they stay available there.
                        if (controller.config.removeDuplicates) {
                            List<AdItem> duplates = new ArrayList<>();
                            for (AdItem fetched : fetches) {
                                // Duplicates are found with containsAd, so AdItem.equals decides
                                // what counts as the same ad.
                                if (NetworkUtils.containsAd(ads, fetched)) {
                                    duplates.add(fetched);
                                } else {
                                    ads.add(fetched);
                                }
                            }
                            FallbackAdManager.getInstance().getController().addAds(duplates);
                        } else {
                            ads.addAll(fetches);
                        }
                    }
                    // The fetch is recorded on the raw AdItem list, including fallback ads, before
                    // conversion.
                    FetchRecorder.getInstance().recordFetch(placementName, ads);
                    result.addAll(convertAds(ads));
                }
                // With fake_when_no_fill on, an empty result gives 1 - 0 = 1 fake ad and one real
                // ad gives 0; a result larger than one gives a negative count, so the loop below
                // adds nothing.
                fake = AcbSettings.Holder.getInstance().isOptionEnabled("fake_when_no_fill") ? 1 - result.size() : 0;
            }
        }
        int added = 0;
        while (added < fake) {
            added++;
            result.add((T) createFakeAd(placementName));
        }
        return result;
    }
}
