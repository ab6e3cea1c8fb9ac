/*
 * Loads a Google Mobile Ads AdView banner for the ad unit in the config item's id1 entry and
 * relays its AdListener events to the base adapter's callbacks. One listener instance is shared
 * across loads. unloadAd detaches it before tearing the view down, then runs the base unload.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.dfp.adapters.MoPubExtras;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class HSAdMobAdapter extends HSAdAdapter {

    protected HSAdMobAdapter(Map<String, Object> configAdItem, Context context) {
        super(configAdItem, context);
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            adapterDidFail(new Exception("ErrorCode:" + errorCode));
        }

        @Override
        public void onAdOpened() {
            // Opening the ad is reported as a click before the full-screen presentation notice.
            adapterDidClickBannerAd();
            adapterWillPresentFullscreenAd();
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app is likewise reported as a click first.
            adapterDidClickBannerAd();
            adapterWillLeaveApplication();
        }

        @Override
        public void onAdClosed() {
            adapterDidDismissFullscreenAd();
        }

        @Override
        public void onAdLoaded() {
            adapterDidFinishLoading();
        }
    };

    @Override
    public void loadAd() {
        AdSize adSize = AdSize.g;

        String adUnitId = (String) adItem.get("id1");

        AdView adView = new AdView(getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(adListener);
        // The view is stored before the request starts, so unloadAd can reach it even while a load
        // is still pending.
        bannerView = adView;

        AdRequest.Builder builder = new AdRequest.Builder().addNetworkExtras(new MoPubExtras());
        if (keywords != null) {
            // Keywords come as one comma-separated string, and the set drops duplicates, so
            // "a,b,a" adds a and b once each. Pieces are not trimmed, so "a, b" yields " b".
            HashSet<String> keywordSet = new HashSet<String>(Arrays.asList(keywords.split(",")));
            for (String keyword : keywordSet) {
                builder.addKeyword(keyword);
            }
        }
        if (location != null) {
            builder.setLocation(getLocation());
        }
        adView.loadAd(builder.build());
    }

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            ((AdView) bannerView).setAdListener(null);
            ((AdView) bannerView).c();
        }
        super.unloadAd();
    }
}
