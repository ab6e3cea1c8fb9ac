/*
 * Process-wide manager for the interstitial placement type. getInstance lazily creates a single
 * instance. convertAds narrows loaded items to interstitial views, and createFakeAd builds a
 * placeholder ad for a named placement.
 */
package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.fake.FakeAd;
import net.vallara.ads.fake.FakePlacement;
import net.vallara.ads.loader.BaseAdManager;
import net.vallara.ads.loader.PlacementParams;

/**
 * Process-wide loader for interstitial placements. Loaded interstitial ads are handed out as they
 * are; this build has no native or express vendor serving interstitial placements.
 */
public final class InterstitialManager extends BaseAdManager {

    private static InterstitialManager instance = null;

    private InterstitialManager() {
        super(PlacementParams.INTERSTITIAL);
    }

    public static synchronized InterstitialManager getInstance() {
        InterstitialManager interstitialManager;
        // The static synchronized method and this block both lock InterstitialManager.class, so
        // the instance is created at most once.
        synchronized (InterstitialManager.class) {
            if (instance == null) {
                instance = new InterstitialManager();
            }
            interstitialManager = instance;
        }
        return interstitialManager;
    }

    @Override
    public final <T extends AdItem> List<T> convertAds(List<AdItem> list) {
        // Keeps only AcbInterstitialViewBase items, in their original order, and drops the rest.
        // An empty input gives an empty list. The raw list is returned as List<T> unchecked, so T
        // must be a type those items fit.
        ArrayList interstitialViews = new ArrayList();
        for (AdItem adItem : list) {
            if (adItem instanceof AcbInterstitialViewBase) {
                interstitialViews.add((AcbInterstitialViewBase) adItem);
            }
        }
        return interstitialViews;
    }

    @Override
    public final AdItem createFakeAd(String placementName) {
        // The fake ad carries a FakePlacement built with the requested placement name.
        return new FakeAd(FakePlacement.create(placementName));
    }
}
