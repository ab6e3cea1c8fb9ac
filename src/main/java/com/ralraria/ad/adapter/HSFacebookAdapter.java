/*
 * Shows a Facebook Audience Network 50-dp-high banner for the placement in "id1" and reports its
 * events to the base adapter. loadAd makes this adapter the view's listener, stores the view in
 * bannerView and starts loading. isShownEnough uses an elapsed-time test against
 * getAdTimeInterval. unloadAd destroys the view but tolerates exceptions so the base cleanup still
 * runs.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.tormerio.commons.utils.Logger;

import java.util.Map;

public class HSFacebookAdapter extends HSAdAdapter implements AdListener {

    protected HSFacebookAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    /**
     * True if the clock reads earlier than startShowAdTime or more than getAdTimeInterval()
     * seconds have passed; with an interval of 30, an ad shown 31000 ms ago counts as shown
     * enough.
     */
    @Override
    public boolean isShownEnough() {
        return System.currentTimeMillis() < startShowAdTime || System.currentTimeMillis() - startShowAdTime > getAdTimeInterval() * 1000.0F;
    }

    @Override
    public void loadAd() {
        String placementID = (String) adItem.get("id1");

        // Instantiate an AdView.
        AdView adView = new AdView(getContext(), placementID, AdSize.BANNER_HEIGHT_50);

        // Set a listener to get notified on changes or when the user interact with the ad.
        adView.setAdListener(this);
        bannerView = adView;

        // Initiate a request to load an ad.
        adView.loadAd();
    }

    @Override
    public void onAdClicked(Ad ad) {
        adapterDidClickBannerAd();
    }

    @Override
    public void onAdLoaded(Ad arg0) {
        adapterDidFinishLoading();
    }

    @Override
    public void onError(Ad arg0, AdError error) {
        String errorMessage = error.getErrorMessage();
        Exception exception = new Exception(errorMessage);
        adapterDidFail(exception);
    }

    /**
     * Impressions are not passed on to the base adapter.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void unloadAd() {
        if (null != bannerView) {
            // An exception from destroy is logged and swallowed so super.unloadAd is still
            // reached.
            try {
                ((AdView)bannerView).destroy();
            } catch (Exception e) {
                Logger.warn("Facebook Exception When Destroy.");
            }
        }
        super.unloadAd();
    }
}
