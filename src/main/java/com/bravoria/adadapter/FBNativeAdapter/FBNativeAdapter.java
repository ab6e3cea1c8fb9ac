/*
 * Loads a single Facebook native ad and hands it to the AcbNativeAdapter base as an FBNativeAd.
 * The constructor settles how the ad's primary view is rendered, and isAvailable checks the SDK
 * class and API level 15. loadAd creates a NativeAd, attaches a listener, optionally registers a
 * test device and starts the request. The nativeAd field holds the request in flight; the success
 * callback hands it to the wrapper and clears the field, so destroy only tears down a request that
 * has not yet produced an ad.
 */
package com.bravoria.adadapter.FBNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.HashMap;

public class FBNativeAdapter extends AcbNativeAdapter {
    private NativeAd nativeAd;

    private String logTag = "HSLog.FacebookAdapter";

    private String primaryViewOption = "IMAGEVIEW";

    public FBNativeAdapter(Context context, AdConfig config) {
        super(context, config);
        // A missing or empty "primaryViewOption" custom param falls back to "IMAGEVIEW", the same
        // value the field starts with.
        primaryViewOption = (String) config.getCustomParams().get("primaryViewOption");
        if (TextUtils.isEmpty(primaryViewOption)) primaryViewOption = "IMAGEVIEW";
    }

    @Override
    public boolean isAvailable() {
        // Determine whether SDK is present.
        try {
            Class.forName("com.facebook.ads.NativeAd");
        } catch (ClassNotFoundException e) {
            // In debug builds a missing SDK throws a RuntimeException so the packaging problem
            // surfaces at once. Release builds just log and report the adapter unavailable.
            if (HSLog.isDebugging()) {
                HSLog.e("createNativeAd(), Facebook SDK isn't Found!");
                throw new RuntimeException("Facebook sdk is not found");
            } else {
                HSLog.e("Facebook SDK not found, Return");
                return false;
            }
        }
        if (Build.VERSION.SDK_INT < 15) {
            HSLog.e("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 15");
            // The reason is recorded before returning so the base can tell a too-old device apart
            // from a missing SDK, which records nothing.
            recordFailReason("LowAndroidVersion");
            return false;
        }

        return true;
    }

    @Override
    public void loadAd() {
        if (adConfig.getPlacementIds().length <= 0) {
            HSLog.e("Facebook Adapter onLoad() must have plamentId");
            recordFailReason("idsNotSet");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }
        final AdContext adContext = new AdContext(context);
        // The length check above guarantees that placementIds[0] exists.
        nativeAd = new NativeAd(adContext, adConfig.getPlacementIds()[0]);
        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("facebookError", adError);
                notifyAdLoadFailed(new HSError(1, "Facebook Ad Load Error : " + adError.getErrorMessage(), hashMap));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (HSLog.isDebugging()) HSLog.d(logTag, "onAdLoaded(), ad = " + ad);
                if (ad == null) {
                    HSLog.d(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                    notifyAdLoadFailed(new HSError(3, "Facebook ad is null"));
                } else {
                    HSLog.d(logTag, "onAdLoaded(), Load Success, Facebook!");
                    // The wrapper is built from the field, not from the callback's ad argument.
                    // The field is then cleared so a later destroy does not destroy the ad now
                    // owned by the FBNativeAd. markLoadFinished runs before notifyAdLoaded.
                    FBNativeAd fbAd = new FBNativeAd(adConfig, nativeAd, primaryViewOption);
                    final ArrayList ads = new ArrayList<>();
                    ads.add(fbAd);
                    nativeAd = null;
                    markLoadFinished();
                    notifyAdLoaded(ads);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        // In debug builds a non-empty second placement id is treated as a test device id and
        // registered with AdSettings before the load starts.
        if (HSLog.isDebugging() && adConfig.getPlacementIds().length > 1 && !TextUtils.isEmpty(adConfig.getPlacementIds()[1])) {
            AdSettings.addTestDevice(adConfig.getPlacementIds()[1]);
        }

        try {
            nativeAd.loadAd();
            // markLoadStarted runs only if loadAd returned without throwing. Any exception is
            // recorded as "Exception" and reported as a failed load instead.
            markLoadStarted();
        } catch (Exception e) {
            recordFailReason("Exception");
            notifyAdLoadFailed(new HSError(6, "Facebook loadAd Exception"));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
