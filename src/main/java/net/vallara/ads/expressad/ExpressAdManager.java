/*
 * A lazily created singleton bound to PlacementParams.EXPRESS; convertAds filters a fetch down to
 * banner ads, and createFakeAd supplies the ad that fetchAds adds under the fake options.
 */
package net.vallara.ads.expressad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.fake.FakeAd;
import net.vallara.ads.fake.FakePlacement;
import net.vallara.ads.loader.BaseAdManager;
import net.vallara.ads.loader.PlacementParams;

/**
 * Process-wide loader for express (banner) placements.
 */
public final class ExpressAdManager extends BaseAdManager {
    private static ExpressAdManager instance;

    private ExpressAdManager() {
        super(PlacementParams.EXPRESS);
    }

    /**
     * Synchronized so concurrent first calls build one manager, and so register one config
     * listener.
     */
    public static synchronized ExpressAdManager getInstance() {
        if (instance == null) {
            instance = new ExpressAdManager();
        }
        return instance;
    }

    @Override
    public <T extends AdItem> List<T> convertAds(List<AdItem> ads) {
        List<T> result = new ArrayList<>();
        for (AdItem ad : ads) {
            // Items of other types are dropped rather than cast.
            if (ad instanceof AcbBannerViewBase) {
                result.add((T) ad);
            }
        }
        return result;
    }

    @Override
    public AdItem createFakeAd(String placementName) {
        return new FakeAd(FakePlacement.create(placementName));
    }
}
