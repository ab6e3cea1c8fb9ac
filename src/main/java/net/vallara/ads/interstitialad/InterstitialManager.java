package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.ContainerView.AcbContainerStyle;
import net.vallara.ads.fake.FakeAd;
import net.vallara.ads.fake.FakePlacement;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial.NativeInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial.UI.NativeInterstitialStyle;
import net.vallara.ads.loader.AdLoader2;
import net.vallara.ads.loader.PlacementParams;

/**
 * Process-wide loader for interstitial placements. Loaded items of every supported kind are
 * adapted to interstitial ads.
 */
public final class InterstitialManager extends AdLoader2 {
    public Map<String, Map<String, NativeInterstitialStyle>> expressAds = new HashMap();
    public Map<String, Map<String, AcbContainerStyle>> nativeAds = new HashMap();

    private static InterstitialManager instance = null;

    private InterstitialManager() {
        super(PlacementParams.INTERSTITIAL);
    }

    /**
     * Lazily created singleton. Both the method and the block lock on the class, so only one
     * instance is ever made.
     */
    public static synchronized InterstitialManager getInstance() {
        InterstitialManager interstitialManager;
        synchronized (InterstitialManager.class) {
            if (instance == null) {
                instance = new InterstitialManager();
            }
            interstitialManager = instance;
        }
        return interstitialManager;
    }

    @Override
    protected final <T extends AdItem> List<T> convertAds(List<AdItem> list) {
        ArrayList arrayList = new ArrayList();
        for (AdItem next : list) {
            if (next instanceof AcbInterstitialViewBase) {
                arrayList.add((AcbInterstitialViewBase) next);
            } else if (next instanceof AcbNativeAd) {
                arrayList.add(new NativeInterstitialAd(next.getPlacement(), (AcbNativeAd) next));
            } else if (next instanceof AcbBannerViewBase) {
                arrayList.add(new ExpressInterstitialAd(next.getPlacement(), (AcbBannerViewBase) next));
            }
        }
        return arrayList;
    }

    @Override
    protected final AdItem createFakeAd(String placementName) {
        // Fake ads carry a fake placement under the requested name.
        return new FakeAd(FakePlacement.create(placementName));
    }
}
