/*
 * Wraps a banner view from the adcaffe API as an HSAdAdapter. loadAd builds and configures the
 * banner, registers a listener that forwards load, failure and click events to the base class
 * callbacks, then starts the load and keeps the view in bannerView. getCPM and unloadAd both read
 * that stored view, so they only act on it after loadAd has run. Bid floors reach a request only
 * if set before loadAd.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.ads.result.AdResult;
import com.tormerio.adcaffe.api.HSAdCaffeBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSAdCaffeAdapter extends HSAdAdapter {

    private List<Double> bidFloors;

    protected HSAdCaffeAdapter(Map<String, Object> configAdItem, Context context) {
        super(configAdItem, context);
    }

    @Override
    public float getCPM() {
        // The banner's own CPM is used once a view exists; before loadAd, the base value is
        // returned.
        if (bannerView != null) {
            float cpm = (float) ((HSAdCaffeBannerView) bannerView).getCPM();
            // A negative CPM from the banner means "not available"
            if (cpm < 0f) {
                return super.getCPM();
            }
            return cpm;
        }
        return super.getCPM();
    }

    @Override
    public void loadAd() {
        HSAdCaffeBannerView adCaffeBannerView = new HSAdCaffeBannerView(context);
        adCaffeBannerView.setBannerListener(new HSAdCaffeBannerView.BannerViewListener() {

            @Override
            public void onBannerLoaded(HSAdCaffeBannerView view) {
                adapterDidFinishLoading();
            }

            @Override
            public void onBannerFailed(HSAdCaffeBannerView view, AdResult adResult) {
                // The failure result's text becomes the exception message.
                adapterDidFail(new Exception(adResult.toString()));
            }

            @Override
            public void onBannerClicked(HSAdCaffeBannerView view) {
                adapterDidClickBannerAd();
            }
        });
        adCaffeBannerView.setPlacementID((String) adItem.get("id1"));
        if (null != location) {
            adCaffeBannerView.setLocation(location);
        }
        if (bidFloors != null) {
            adCaffeBannerView.setBidFloors(bidFloors);
        }
        adCaffeBannerView.load();
        bannerView = adCaffeBannerView;
    }

    public void setBidFloors(List<Double> bidFloors) {
        // The list is copied, so later changes by the caller don't alter the floors of the next
        // load; null clears them.
        this.bidFloors = bidFloors == null ? null : new ArrayList<>(bidFloors);
    }

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            ((HSAdCaffeBannerView) bannerView).setBannerListener(null);
            ((HSAdCaffeBannerView) bannerView).destroy();
        }
    }

}
