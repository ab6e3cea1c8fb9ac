/*
 * Wraps the Appnext SDK's AppnextAPI to load native ads. isSupported requires the SDK class, API
 * level 9 or higher and the main process. loadAd creates a fresh client for the first placement
 * id, requests adConfig's load count and converts each non-null AppnextAd into an AppnextNativeAd.
 * The appnextApi field holds the current client, which loadAd and destroy finish and clear.
 */
package com.bravoria.adadapter.AppnextAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class AppnextNativeAdapter extends AcbNativeAdapter {

    private AppnextAPI appnextApi;

    public AppnextNativeAdapter(Context context, AdConfig adtionalItem) {
        super(context, adtionalItem);
    }

    @Override
    public boolean isSupported() {
        try {
            // A missing Appnext SDK class makes the adapter report unsupported, without logging a
            // fail reason.
            Class.forName("com.appnext.appnextsdk.API.AppnextAPI");
        } catch (ClassNotFoundException ignored) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 9) {
            logFailReason("LowAndroidVersion");
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 9");
            return false;
        } else if (!isMainProcess(context)) {
            logFailReason("NotOnMainProcess");
            return false;
        }
        return true;
    }

    @Override
    public void loadAd() {
        if (adConfig.getPlacementIds().length <= 0) {
            Logger.error("Appnext Adapter onLoad() must have plamentId");
            logFailReason("idsNotSet");
            notifyFailed(new ErrorInfo(12, "App id not set"));
            return;
        }

        // Any earlier client is finished before a new one is made, so only one is held at a time.
        if (appnextApi != null) {
            appnextApi.finish();
            appnextApi = null;
        }

        // Final so the listener can capture it when building each AppnextNativeAd.
        final String placementId = adConfig.getPlacementIds()[0];
        appnextApi = new AppnextAPI(context, placementId);

        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                // A null or empty result is reported as error 3.
                if (appnextAds == null || appnextAds.isEmpty()) {
                    Logger.debug("AppnextAdapter_TAG", "onAdsLoaded(), load success, but ad is NULL");
                    notifyFailed(new ErrorInfo(3, "Appnext ad is null"));
                } else {
                    ArrayList arrayList = new ArrayList<>();
                    // Null entries are skipped; if every entry is null, notifyLoaded receives an
                    // empty list.
                    for (AppnextAd appnextAd : appnextAds) {
                        if (appnextAd != null) {
                            AppnextNativeAd ad = new AppnextNativeAd(adConfig, context, placementId, appnextAd);
                            arrayList.add(ad);
                        } else {
                            Logger.warn("appnext ad is null or empty");
                        }
                    }
                    // Only this success path calls markLoadFinished; onError and the empty-result
                    // path do not.
                    markLoadFinished();
                    notifyLoaded(arrayList);
                }
            }

            @Override
            public void onError(String error) {
                Logger.debug("AppnextAdapter_TAG", "onLoad().onError(), Appnext native Ad request Failed");
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("appnextError", error);
                // The SDK's error string travels in the extra map under "appnextError".
                notifyFailed(new ErrorInfo(1, "Appnext Ad Load Error", extra));
            }
        });

        // markLoadStarted runs after loadAds returns.
        AppnextAdRequest request = new AppnextAdRequest().setCount(adConfig.getLoadCount());
        appnextApi.loadAds(request);
        markLoadStarted();
    }

    @Override
    public void destroy() {
        super.destroy();
        if(appnextApi != null){
            appnextApi.finish();
            appnextApi = null;
        }
    }
}
