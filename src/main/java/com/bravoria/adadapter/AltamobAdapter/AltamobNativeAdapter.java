/*
 * Loads native ads from the Altamob SDK, one request per configured load count, and reports each
 * result separately to the base adapter. load() validates the first placement ID, then calls
 * loadNativeAd once per count. Each call creates its own AltamobNatived and listener, and every
 * success wraps the delivered object in AltamobNativeAd and reports it as a one-item list.
 */
package com.bravoria.adadapter.AltamobAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.altamob.sdk.AltamobAdListener;
import com.altamob.sdk.AltamobNatived;
import com.tormerio.common.util.AppLog;
import com.tormerio.common.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Altamob Native Ad
 *
 */

public class AltamobNativeAdapter extends AcbNativeAdapter {
    private String logTag = "HSLog.AltamobNativeAdapter";
    private Map<String, Object> extras;

    public AltamobNativeAdapter(Context context, AdConfig providerFactory) {
        super(context, providerFactory);
        extras = new HashMap<>();
    }

    private void loadNativeAd(String zoneId) {
        AltamobNatived natived = new AltamobNatived(context, zoneId, 1);
        natived.loadAd(new AltamobAdListener() {
            @Override
            public void onAdClicked() {
                AppLog.debug(logTag, "AltamobAdListener.onAdClicked");
            }

            @Override
            public void onAdLoaded(AltamobNatived altamobNatived) {
                AppLog.debug(logTag, "AltamobAdListener.onAdLoaded");
                // onLoadFinished runs on every success, so with several requests in flight it is
                // called once per delivered ad.
                onLoadFinished();
                AltamobNativeAd altamobNativeAd = new AltamobNativeAd(adConfig, altamobNatived);
                ArrayList nativeAdList = new ArrayList<>();
                nativeAdList.add(altamobNativeAd);
                AltamobNativeAdapter.this.notifyLoadSucceeded(nativeAdList);
            }

            @Override
            public void onAdFailedToLoad(int errorId) {
                AppLog.debug(logTag, "AltamobAdListener.onAdFailedToLoad, errorMsg is " + errorId);
                // Every failure maps to code 1, with the SDK's numeric error as the message text;
                // for example, error 5 gives ErrorInfo(1, "5").
                AltamobNativeAdapter.this.notifyLoadFailed(new ErrorInfo(1, errorId + ""));
            }
        });
    }

    /**
     * Static so the SDK can be probed without creating an adapter; isAvailable delegates here.
     */
    public static boolean isSdkAvailable() {
        try {
            Class.forName("com.altamob.sdk.AltamobNatived");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return isSdkAvailable();
    }

    @Override
    public void load() {
        // Without any placement ID the load stops with code 12 before the first ID is read.
        if (adConfig.getPlacementIds().length <= 0) {
            AppLog.error("Altamob Adapter onLoad() must have plamentId");
            notifyLoadFailed(new ErrorInfo(12, "App id not set"));
            return;
        }

        String placeMentId = adConfig.getPlacementIds()[0];

        // An empty first ID fails with code 12, the same as an empty ID list.
        if (TextUtils.isEmpty(placeMentId)) {
            AppLog.error("Altamob Adapter onLoad() must have plamentId");
            notifyLoadFailed(new ErrorInfo(12, "App id not set"));
            return;
        }

        // A count of 0 or less sends no request and reports nothing; a count of 3 starts three
        // independent requests for the same ID, each of which succeeds or fails on its own.
        int count = adConfig.getLoadCount();
        for (int i = 0; i < count; i++) {
            this.loadNativeAd(placeMentId);
        }
    }
}
