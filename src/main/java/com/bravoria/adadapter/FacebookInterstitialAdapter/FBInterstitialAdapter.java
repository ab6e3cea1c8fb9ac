/*
 * Loads Facebook interstitial ads and reports them to the AcbInterstitialAdapter base wrapped as
 * FBInterstitialAd. The constructor initialises the Facebook SDK, and isAvailable checks the SDK
 * class and API level 15. loadAd creates an InterstitialAd for the first placement id and attaches
 * the adListener field. That one listener instance is shared by every load and turns callbacks
 * into notifyAdLoaded or notifyAdLoadFailed. The interstitialAd field tracks the request still in
 * flight for destroy.
 */
package com.bravoria.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A facebook interstitial Ads adapter.
 */
public class FBInterstitialAdapter extends AcbInterstitialAdapter{
    private final static String TAG = "FBInterstitialAdapter";
    private InterstitialAd interstitialAd;
    /**
     * Only load results are forwarded to the base; the click, display and dismiss callbacks are
     * left empty.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("facebookError", adError);
            notifyAdLoadFailed(new HSError(1, "load facebook interstitial loadad Exception ", hashMap));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if(HSLog.isDebugging()) HSLog.d(TAG, "onAdLoaded(), ad = " + ad);
            if(ad == null){
                HSLog.d(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                notifyAdLoadFailed(new HSError(3, "Facebook ad is null"));
            }else{
                HSLog.d(TAG, "onAdLoaded(), Load Success, Facebook!");
                // The cast holds because this listener is only ever attached to InterstitialAd
                // instances, in loadAd.
                FBInterstitialAd fbAd = new FBInterstitialAd(adConfig, (InterstitialAd) ad);
                final ArrayList ads = new ArrayList<>();
                ads.add(fbAd);
                // The field is cleared only when it still refers to the loaded ad, so a callback
                // from an older request does not drop the current one. Once cleared, destroy
                // leaves the ad owned by FBInterstitialAd alone.
                if (interstitialAd == ad) {
                    interstitialAd = null;
                }
                notifyAdLoaded(ads);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }
    };

    public FBInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
        // The SDK is initialised with the application context on every construction, so it is set
        // up before any loadAd call.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.facebook.ads.InterstitialAd");
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 15){
            HSLog.d(TAG,"create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    @Override
    public void loadAd() {
        if (adConfig.getPlacementIds().length <= 0){
            HSLog.e("Facebook Interstitial Adapter onLoad() must have plamentId");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }
        // Each call replaces the field with a new request, and the shared listener is attached to
        // it before loadAd starts it.
        interstitialAd=new InterstitialAd(context,adConfig.getPlacementIds()[0]);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        super.destroy();
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
    }
}
