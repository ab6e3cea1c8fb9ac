/*
 * A single shared instance preloads, caches and hands out the result page's express and
 * interstitial ads. The cableMode flag picks the placement names that every load, fetch and count
 * uses, so it must be set before loadAds for the cable placements to be preloaded, as
 * activateCableMode does. In cable mode, when ChargingHelper.shouldShowAdAfter82 is true, loading
 * is skipped and both getters return null. Fetched ads are cached in fields and returned again
 * until released, and in cable mode handing out an interstitial can also be limited by
 * improverTrigger.
 */
package com.dorsaria.resultpage;

import com.dorsaria.AutopilotConfig.ChargingImproverConfig;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.trigger.AdTrigger;
import com.dorsaria.trigger.Trigger;
import com.tormerio.commons.config.ConfigManager;
import net.vallara.autopilot.Autopilot;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.ads.interstitialad.InterstitialManager;
import net.vallara.ads.loader.BaseAdManager;
import net.vallara.ads.loader.PlacementController;

public class ResultAdManager {
    private static ResultAdManager instance = null;
    private static final String TAG = ResultAdManager.class.getSimpleName();

    boolean active;
    public boolean cableMode;
    public boolean scanResultOk;

    /**
     * Holds the first express ad fetched from the manager; once it is set, getExpressAd returns it
     * without fetching again.
     */
    AcbBannerViewBase expressAd = null;

    /**
     * Cached interstitial, which only releaseInterstitialAd in this class clears.
     */
    private AcbInterstitialViewBase interstitialAd = null;

    private List<String> pendingKeys = new ArrayList<>();

    // Decides whether the interstitial may be shown in cable mode
    AdTrigger improverTrigger = new AdTrigger() {
        @Override
        public boolean isDue() {
            return true;
        }

        @Override
        public Trigger.TimeSpec getTimeSpec() {
            // The Autopilot value (default 20.0, truncated to int by the cast) is used when
            // PanelUtils reports autopilot enabled; otherwise the application config value
            // (default 5) is used.
            int cableWireMaxTime = (int) Autopilot.getDouble(ChargingImproverConfig.topicId, "cableimprover_wire_show_maxtime", 20.0);
            int defaultMaxTime = ConfigManager.getInt(5,
                    new String[]{"Application", "ChargingImprover", "CableImproverWireShowMaxTime"});
            int maxTime = PanelUtils.isAutopilotEnabled() ? cableWireMaxTime : defaultMaxTime;
            return new Trigger.TimeSpec(0L, 0, maxTime);
        }

        @Override
        public String getName() {
            return "ChargingImproverTrigger";
        }

        @Override
        public Trigger getNextTrigger() {
            return null;
        }
    };

    private ResultAdManager() {

    }

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads that both
     * pass the first check still create only one instance.
     */
    public static ResultAdManager getInstance() {
        if (instance == null) {
            synchronized(ResultAdManager.class) {
                if (instance == null) {
                    instance = new ResultAdManager();
                }
            }
        }
        return instance;
    }

    public static void activateCableMode() {
        getInstance().cableMode = true;
        loadAds();
    }

    public static void loadAds() {
        // Loading is skipped only when cable mode and shouldShowAdAfter82 both hold; the same pair
        // makes both getters return null.
        boolean shouldLoadAd = !getInstance().cableMode || !ChargingHelper.shouldShowAdAfter82();
        if (shouldLoadAd) {
            // Each manager is given the single current placement and preloads one ad for it:
            // CableDone and CableWire in cable mode, BoostExpress and BoostWire otherwise.
            ExpressAdManager.getInstance().setPlacements(new String[]{getInstance().getExpressPlacement()});
            ExpressAdManager.getInstance().preloadAd(1, getInstance().getExpressPlacement());

            InterstitialManager.getInstance().setPlacements(new String[]{getInstance().getInterstitialPlacement()});
            InterstitialManager.getInstance().preloadAd(1, getInstance().getInterstitialPlacement());
        }
    }

    String getInterstitialPlacement() {
        return cableMode ? "CableWire" : "BoostWire";
    }

    /**
     * Fills the cache from the first ad the manager fetches; an empty fetch leaves the cache null.
     * When checkTrigger is set, cable mode is on and an ad is held, a false canFire returns null
     * but keeps the ad cached for a later call. A true canFire records the firing through onFired
     * and then returns the ad.
     */
    public final AcbInterstitialViewBase fetchInterstitialAd(boolean checkTrigger) {
        if (cableMode && ChargingHelper.shouldShowAdAfter82()) {
            return null;
        }
        if (interstitialAd == null) {
            List<AcbInterstitialViewBase> loadedInterstitialAd = InterstitialManager.getInstance().fetchAds(getInstance().getInterstitialPlacement());
            if (loadedInterstitialAd.size() > 0) {
                interstitialAd = loadedInterstitialAd.get(0);
            }
        }

        if (checkTrigger && getInstance().cableMode && interstitialAd != null) {
            boolean improveTriggered = improverTrigger.canFire();
            // Debug message is built but not logged
            new StringBuilder("Improver chance count: ").append(improverTrigger.getCount()).append(", hasChance ").append(improveTriggered);
            if (!improveTriggered) {
                return null;
            }
            improverTrigger.onFired();
        }

        return interstitialAd;
    }

    /**
     * Uses the same gating and caching as the interstitial, without any trigger check.
     */
    public final AcbBannerViewBase getExpressAd() {
        if (cableMode && ChargingHelper.shouldShowAdAfter82()) {
            return null;
        }
        if (expressAd == null) {
            List<AcbBannerViewBase> expressAdList = ExpressAdManager.getInstance().fetchAds(getInstance().getExpressPlacement());
            if (expressAdList.size() > 0) {
                expressAd = expressAdList.get(0);
            }
        }
        return expressAd;
    }

    /**
     * Reports the pool size for the current express placement, or 0 when the manager has no
     * controller for that placement.
     */
    public final int getExpressAdCount() {
        int poolSize = 0;
        BaseAdManager loader = ExpressAdManager.getInstance();
        String placement = getExpressPlacement();
        PlacementController controller = loader.getAdController(AcbContextHolder.getContext(), placement);
        if (controller != null) {
            poolSize = controller.getPoolSize();
        }
        return poolSize;
    }

    /**
     * Destroys and drops the cached interstitial, so the next fetch pulls a new one from the
     * manager; it does nothing when no ad is cached.
     */
    public final void releaseInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public final String getExpressPlacement() {
        return cableMode ? "CableDone" : "BoostExpress";
    }

    /**
     * Returns OK when scanResultOk is true and CleanPage otherwise.
     */
    public final String getResultStatus() {
        return scanResultOk ? "OK" : "CleanPage";
    }
}
