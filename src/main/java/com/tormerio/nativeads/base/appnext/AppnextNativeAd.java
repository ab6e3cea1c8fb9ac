/*
 * Adapts the Appnext SDK to the NativeAd base class. loadAd discards any previous AppnextAPI, arms
 * a 60-second timeout message, requests one ad and keeps the first ad returned. The listener
 * callbacks cancel the timeout, then either hand off to handleAdRequestSuccess with both pre-cache
 * flags, or reset the state to BLANK and report a failure. The asset getters read the held
 * AppnextAd and return null until one arrives. startTracking reports an impression and installs a
 * click listener that notifies both Appnext and the base class.
 */
package com.tormerio.nativeads.base.appnext;

import android.content.Context;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;

import java.util.ArrayList;
import java.util.List;

public class AppnextNativeAd extends NativeAd {
    private AppnextAPI appnextAPI;
    private AppnextAd appNextAd;
    private String placementID;


    /**
     * Probes the classpath with Class.forName, so this adapter is reported as usable only when the
     * Appnext SDK is linked; a missing class yields false.
     */
    public static boolean isSupported() {
        boolean result = false;
        try {
            Class.forName("com.appnext.appnextsdk.API.AppnextAPI");
            result = true;
        } catch (ClassNotFoundException e) {
        }
        return result;
    }

    public AppnextNativeAd(Context context, String adUnitId, long liveTime, float cpm, String assetLabel,
                           NativeAdController controller, PreCacheOption preCacheOption) {
        super(context, liveTime, cpm, assetLabel, controller, preCacheOption);
        placementID = adUnitId;
    }

    @Override
    protected void startTracking(View adView) {
        // An impression is reported only once an ad has loaded; before that, only the click
        // listener is installed.
        if (appnextAPI != null & appNextAd != null) {
            appnextAPI.adImpression(appNextAd);
        }

        // Replaces any click listener already set on adView.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (appnextAPI != null && appNextAd != null) {
                    appnextAPI.adClicked(appNextAd);
                }
                AppnextNativeAd.this.onNativeAdClicked();
            }
        });
    }

    @Override
    protected void startTracking(View adView, List<View> clickableViews) {
        startTracking(adView);
    }

    @Override
    protected void stopTracking(View adView) {

    }

    @Override
    public boolean loadAd() {
        HSLog.i("HSLog.AppnextNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
        boolean result;
        // A refused load changes no state and sends no request.
        if(!controller.canLoadAdNow()) {
            result = false;
        } else {
            state = State.AD_REQUESTING;

            // Reloading tears down the earlier AppnextAPI and clears the old ad, so the getters
            // return null until the new ad arrives.
            if(appnextAPI != null){
                appnextAPI.finish();
                appnextAPI = null;
            }
            appNextAd = null;

            // 102: request timeout message
            handler.sendEmptyMessageDelayed(102, 60000);

            appnextAPI = new AppnextAPI(context, placementID);
            appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                    // Cancels the 60-second timeout; the first ad is kept, and none counts as a
                    // failure with reason 6.
                    handler.removeMessages(102);
                    if (appnextAds == null || appnextAds.isEmpty() || appnextAds.get(0) == null) {
                        state = State.BLANK;
                        onNativeAdLoadFailed(6, "Appnext ad is null");
                        return;
                    }
                    appNextAd = appnextAds.get(0);
                    handleAdRequestSuccess(preCacheOption.preCacheIconView, preCacheOption.preCacheLargeView);
                }

                @Override
                public void onError(String error) {
                    handler.removeMessages(102);
                    state = State.BLANK;
                    // Appnext's error text is passed through unchanged, with reason 1.
                    onNativeAdLoadFailed(1, error);
                }
            });
            // Asks for a single ad, which matches keeping only element 0 in onAdsLoaded.
            appnextAPI.loadAds(new AppnextAdRequest().setCount(1));

            // Recorded only on the accepted path, after the request has been dispatched.
            controller.recordLoadingAd();
            result = true;
        }
        return result;
    }

    @Override
    public AdVendor getVendor() {
        return AdVendor.APPNEXT;
    }

    @Override
    public String getBody() {
        // Appnext supplies no body text, so this is null for every Appnext ad.
        return null;
    }

    @Override
    public String getTitle() {
            return (appNextAd==null) ? null : appNextAd.getAdTitle();
    }

    @Override
    public String getSubtitle() {
        return (appNextAd==null) ? null : appNextAd.getAdDescription();
    }

    @Override
    public String getIconUrl() {
        // The icon comes from getImageURL and the large image from getImageURLWide.
        return (appNextAd==null) ? null : appNextAd.getImageURL();
    }

    @Override
    public String getImageUrl() {
        return (appNextAd==null) ? null : appNextAd.getImageURLWide();
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
            // A fixed label, the same whatever ad was loaded.
            return "INSTALL";
    }

}
