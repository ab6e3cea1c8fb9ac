/*
 * Loads a banner through a Google PublisherAdView and forwards its events to the base adapter.
 * loadAd sets the fixed ad size and the "id1" unit, stores the view in bannerView, and builds a
 * request that always carries MoPubExtras plus any keywords and location. The adListener maps SDK
 * events to adapter callbacks the same way the other Google adapters do. unloadAd detaches the
 * listener before releasing the view.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.dfp.adapters.MoPubExtras;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class HSDFPAdapter extends HSAdAdapter {

    /**
     * A failed load carries the integer code in the message, for example "ErrorCode:2"; opening
     * the ad or leaving the app each report a click before their own notice.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            adapterDidDismissFullscreenAd();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            adapterDidFail(new Exception("ErrorCode:" + i));
        }

        @Override
        public void onAdLeftApplication() {
            adapterDidClickBannerAd();
            adapterWillLeaveApplication();
        }

        @Override
        public void onAdLoaded() {
            adapterDidFinishLoading();
        }

        @Override
        public void onAdOpened() {
            adapterDidClickBannerAd();
            adapterWillPresentFullscreenAd();
        }
    };
    protected HSDFPAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected void loadAd() {
        AdSize adSize = AdSize.g;

        String unitID = (String) adItem.get("id1");

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(adSize);
        adView.setAdUnitId(unitID);
        adView.setAdListener(adListener);
        bannerView = adView;

        // MoPubExtras is attached to every request, whether or not keywords or location are set.
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                .addNetworkExtras(new MoPubExtras());

        // The comma-separated keywords are de-duplicated with a set, so "x,y,x" adds "x" and "y"
        // once each.
        if (null != keywords) {
            String[] words = keywords.split(",");
            HashSet wordsSet = new HashSet(Arrays.asList(words));
            for (Object word : wordsSet) {
                builder.a((String) word);
            }
        }
        // Location is added only when the adapter has one.
        if (null != location) {
            builder.setLocation(getLocation());
        }
        adView.loadAd(builder.a());
    }

    @Override
    public void unloadAd() {
        // The listener is cleared first so the released view no longer reports to this adapter.
        if (null != bannerView) {
            ((PublisherAdView) bannerView).setAdListener(null);
            ((PublisherAdView) bannerView).a();
        }
        super.unloadAd();
    }
}
