/*
 * Loads native ads through Leadbolt's AppTracker SDK and wraps each as a LeadboltNativeAd for the
 * AcbNativeAdapter base. loadAd registers a native listener through AppTracker's static API, then
 * starts a session with the first placement id and requests ads at a fixed size. The listener
 * turns the SDK's string errors into numeric HSError codes through mapErrorCode. The adapter keeps
 * no ad object of its own; SDK state is reached only through AppTracker's static methods, and
 * destroy closes the session that loadAd opened.
 */
package com.bravoria.adadapter.LeadboltAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.apptracker.android.nativead.ATNativeAd;
import com.apptracker.android.nativead.ATNativeAdCollection;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;
import com.apptracker.android.track.AppTracker;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.List;

public class LeadboltNativeAdapter extends AcbNativeAdapter {

    public LeadboltNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.apptracker.android.nativead.ATNativeAd");
        } catch (ClassNotFoundException e) {
            HSLog.i("SDK Class not found");
            return false;
        }

        if (Build.VERSION.SDK_INT < 9) {
            HSLog.e("Failed to Create Ad, The Android version wasn't supported! Leadbolt support version is 9");
            return false;
        }

        return true;
    }

    @Override
    public void loadAd() {
        if (adConfig.getPlacementIds().length <= 0) {
            HSLog.e("Leadbolt Adapter onLoad() must have plamentId");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }

        // The listener is registered before startSession and loadNativeAds so that it is in place
        // when results arrive. It is set through AppTracker's static API rather than on an ad
        // object.
        AppTracker.setNativeListener(new ATNativeListener() {
            /**
             *  Called when a native ad placement fails to load.
             *  @param error          The reason of the failure as string format.
             */
            @Override
            public void onAdsFailed(String error) {
                notifyAdLoadFailed(new HSError(mapErrorCode(error), error));
            }

            /**
             *  Called when a native placement succesfully loads.
             *  @param ads the collection of loaded native ads
             */

            @Override
            public void onAdsLoaded(ATNativeAdCollection ads) {
                // Null entries are logged and skipped, so a non-empty list made only of nulls
                // reaches notifyAdLoaded as an empty list. A null or empty list is reported as a
                // failed load.
                List<ATNativeAd> atNatives = ads.getAds();
                if (atNatives != null && atNatives.size() > 0) {

                    ArrayList acbNativeAds = new ArrayList<>();

                    for(ATNativeAd ad : atNatives){
                        if(ad != null) {
                            acbNativeAds.add(new LeadboltNativeAd(adConfig, context, ad));
                        }else{
                            HSLog.i("Leadbolt ads loaded but null or empty");
                        }
                    }
                    notifyAdLoaded(acbNativeAds);
                }else{
                    notifyAdLoadFailed(new HSError(3, "Leadbolt's ads is null or empty"));
                }
            }

            /**
             *  Called when a native ad is clicked.
             *  @param ad the native ad that was clicked on
             */
            @Override
            public void onAdClicked(ATNativeAd ad) {
            }
        });

        // Initialize App Tracker
        AppTracker.startSession(context, adConfig.getPlacementIds()[0]);

        // Width 1200 and height 627 are fixed here; nothing in AdConfig changes them.
        ATNativeAdOptions nativeAdOptions = new ATNativeAdOptions();
        nativeAdOptions.setWidth(1200);
        nativeAdOptions.setHeight(627);
        AppTracker.loadNativeAds(nativeAdOptions);
    }

    /**
     * Maps the SDK's failure text to an HSError code by exact, case-sensitive match. "no fill"
     * gives 2 and "network error" gives 3. Anything else, including null or "No Fill", gives 1.
     */
    private int mapErrorCode(String error){
        if(TextUtils.equals(error, "no fill")){
            return 2;
        }else if(TextUtils.equals(error, "network error")){
            return 3;
        }else{
            return 1;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Closing the session pairs with startSession in loadAd and runs after super.destroy().
        AppTracker.closeSession(context, true);  // Close App Tracker
    }
}
