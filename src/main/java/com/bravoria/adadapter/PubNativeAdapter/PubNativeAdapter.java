/*
 * Loads native ads from PubNative and wraps each returned ad model as a PubNativeAd.
 * checkAvailable requires the PubnativeRequest class and API level 10 or higher. loadAd sends a
 * request to the native endpoint with the first placement id as the app token and the configured
 * ad count. Its listener reports every ad through notifyAdLoaded, or reports the exception through
 * notifyAdLoadFailed with code 1.
 */
package com.bravoria.adadapter.PubNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdItem;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

import java.util.ArrayList;
import java.util.List;

public class PubNativeAdapter extends AcbNativeAdapter {
    /**
     * Holds the most recent request; each loadAd replaces it with a new one.
     */
    private PubnativeRequest pubnativeRequest;

    public PubNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public boolean checkAvailable() {
        boolean isSdkAvailable = false;

        try {
            Class.forName("net.pubnative.library.request.PubnativeRequest");
        } catch (ClassNotFoundException e) {
            return isSdkAvailable;
        }

        // Below API 10 only an error is logged, and false is returned.
        if (Build.VERSION.SDK_INT < 10) {
            HSLog.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 10");
        } else {
            isSdkAvailable = true;
        }

        return isSdkAvailable;
    }


    @Override
    public void loadAd() {
        // No placement id means a failure with code 12 and no network request.
        if (adConfig.getPlacementIds().length <= 0) {
            HSLog.error("PubNative Adapter onLoad() must have plamentId");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }

        pubnativeRequest = new PubnativeRequest();

        pubnativeRequest.setParameter("app_token", adConfig.getPlacementIds()[0]);

        // The count is sent as a decimal string; for example, an ad count of 3 becomes "3".
        pubnativeRequest.setParameter("ad_count", String.valueOf(adConfig.getAdCount()));

        pubnativeRequest.start(context, PubnativeRequest.Endpoint.NATIVE, new PubnativeRequest.Listener() {
            @Override
            public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
                HSLog.debug("PubNative Adapter Request finish");

                List<AdItem> recommendedAdModelList = new ArrayList<>();
                // An empty ads list still reports success with an empty list.
                for (PubnativeAdModel pubnativeAdModel : ads) {
                    PubNativeAd pubNativeAd = new PubNativeAd(adConfig, context, pubnativeAdModel);
                    recommendedAdModelList.add(pubNativeAd);
                }


                onLoadFinished();

                notifyAdLoaded(recommendedAdModelList);
            }

            @Override
            public void onPubnativeRequestFailed(PubnativeRequest request, Exception exception) {
                HSLog.error("PubNative Adapter", exception.toString());
                // The exception's string form becomes the message, after the prefix "PubNative
                // Exception: ".
                notifyAdLoadFailed(new HSError(1, "PubNative Exception: " + exception.toString()));
            }
        });
    }
}
