/*
 * Loads native ads from StartApp and wraps each one as a StartappNativeAd. checkAvailable requires
 * the SDK's Ad class and API level 10 or higher. loadAd needs two placement ids, initializes the
 * SDK with them and builds preferences from the configured ad count with automatic image download
 * off. It then loads through a new StartAppNativeAd, and the listener reads the loaded ads back
 * from that field and reports either them or the failure.
 */
package com.bravoria.adadapter.StartappAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdItem;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.List;

public class StartappNativeAdapter extends AcbNativeAdapter {


    /**
     * Replaced on every loadAd. The listener reads results from this field when the callback
     * fires, so it uses whichever instance the field holds at that moment.
     */
    private StartAppNativeAd startAppNativeAd;

    public StartappNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public boolean checkAvailable() {
        boolean isSdkAvailable = false;

        try {
            Class.forName("com.startapp.android.publish.Ad");
        } catch (ClassNotFoundException e) {
            return isSdkAvailable;
        }

        if (Build.VERSION.SDK_INT < 10) {
            HSLog.error("Failed to Create Ad, The Android version wasn't supported! Startapp support version is 10");
        } else {
            isSdkAvailable = true;
        }

        return isSdkAvailable;
    }

    @Override
    public void loadAd() {
        // Two ids are required because indexes 0 and 1 are both passed to StartAppSDK.init; with
        // fewer, the load fails with code 12 before the SDK is touched.
        if (adConfig.getPlacementIds().length < 2) {
            HSLog.error("vendor PlamentId must have AccountId and id");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }

        StartAppSDK.init(context, adConfig.getPlacementIds()[0], adConfig.getPlacementIds()[1], false);
        startAppNativeAd = new StartAppNativeAd(context);


        // Automatic bitmap download is turned off, and the primary image size value 4 is passed to
        // the SDK as it stands.
        NativeAdPreferences nativeAdPreferences = new NativeAdPreferences()
                // count
                .setAdsNumber(adConfig.getAdCount())
                // 关于图片下载的，设置关了
                .setAutoBitmapDownload(false)
                .setPrimaryImageSize(4);

        AdEventListener listener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Results come from the startAppNativeAd field, not from the callback's Ad
                // argument.
                ArrayList<NativeAdDetails> nativeAdDetailsArray = startAppNativeAd.getNativeAds();

                List<AdItem> nativeAdList = new ArrayList<>();
                // Every loaded ad becomes one AdItem, so an empty result still reports success
                // with an empty list.
                for (NativeAdDetails nativeAdDetails : nativeAdDetailsArray) {
                    nativeAdList.add(new StartappNativeAd(adConfig, context, nativeAdDetails));
                }

                onLoadFinished();

                notifyAdLoaded(nativeAdList);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Failures use code 1, with the SDK's error message after "code: ".
                notifyAdLoadFailed(new HSError(1, "code: " + ad.getErrorMessage()));
            }


        };
        startAppNativeAd.loadAd(nativeAdPreferences, listener);
    }


}
