/*
 * Shows a full-width native express banner through the Google Mobile Ads SDK and reports its
 * lifecycle to the base adapter. loadAd builds the view from the "id1" unit id and a configured
 * height, stores it in bannerView and starts the request. The shared adListener then turns SDK
 * events into adapter callbacks. unloadAd detaches that listener before releasing the view, then
 * lets the base class finish.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralraria.ad.AdNetwork;
import com.tormerio.commons.config.ConfigReader;
import com.tormerio.commons.utils.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class HSAdMobExpressAdapter extends HSAdAdapter {

    /**
     * Maps SDK events onto adapter callbacks; a failed load carries the integer code in the
     * message, so code 3 becomes "ErrorCode:3", and both onAdOpened and onAdLeftApplication report
     * a click before their own notice.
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

    protected HSAdMobExpressAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        String unitID = (String) adItem.get("id1");

        NativeExpressAdView adView = new NativeExpressAdView(getContext());
        adView.setAdUnitId(unitID);

        // The configured height is raised to at least 80, so a configured 50 becomes 80 while 120
        // is kept as is.
        int minHeightForAd = 80;
        int screenHeight = ConfigReader.getInt(0, "iHandyAds", "UI", AdNetwork.AdMobExpress.name(), "height");
        if (screenHeight < minHeightForAd) {
            screenHeight = minHeightForAd;
        }
        // FULL_WIDTH lets the width follow the container, so only the height comes from
        // configuration.
        AdSize adSize = new AdSize(AdSize.FULL_WIDTH, screenHeight);
        adView.setAdSize(adSize);
        adView.setAdListener(adListener);
        bannerView = adView;

        AdRequest.Builder builder = new AdRequest.Builder();
        // set this flag to enable test mode.
        if (Logger.isDebug()) {
            builder.b(AdRequest.a).b("C731DE3A52DB27E17526C37FECF4D579");
        }
        // Keywords arrive as one comma-separated string; the set drops repeats, so "a,b,a" adds
        // "a" and "b" once each, and spaces are not trimmed.
        if (null != keywords) {
            String[] words = keywords.split(",");
            HashSet wordsSet = new HashSet(Arrays.asList(words));
            for (Object word : wordsSet) {
                builder.a((String) word);
            }
        }
        // Location is added only when one was set on the adapter.
        if (null != location) {
            builder.setLocation(getLocation());
        }
        adView.loadAd(builder.a());
    }

    @Override
    public void unloadAd() {
        // The listener is cleared before the view is released, so events raised after this point
        // no longer reach the adapter.
        if (null != bannerView) {
            ((NativeExpressAdView) bannerView).setAdListener(null);
            ((NativeExpressAdView) bannerView).c();
        }
        super.unloadAd();
    }
}
