/*
 * Loads Avocarrot custom native ads for two placement ids and wraps each returned model as an
 * AvocarrotNativeAd. initSDK only checks that the SDK class resolves and that the device is API 9
 * or higher. loadAd builds a new AvocarrotCustom, attaches a listener that reports success or
 * failure, and requests getLoadCount() ads. destroy clears that instance and drops it.
 */
package com.bravoria.adadapter.AvocarrotNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.CustomModel;
import com.tormerio.core.common.AdResult;
import com.tormerio.core.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotNativeAdapter extends AdAdapter{
    /**
     * SDK instance for the latest load; replaced on each loadAd and cleared by destroy.
     */
    private AvocarrotCustom customAd;

    public AvocarrotNativeAdapter(Context context, AdConfig acbAdConfig) {
        super(context, acbAdConfig);
    }

    /**
     * Returns true when the class is on the classpath and the API level is at least 9
     * (GINGERBREAD).
     */
    public static boolean initSDK(Context context) {
        boolean ret = false;
        try {
            Class.forName("com.avocarrot.androidsdk.AvocarrotCustom");
        } catch (ClassNotFoundException exception){
            return ret;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! "
                    + "Facebook support version is 9");
            return ret;
        }
        return true;
    }

    @Override
    public void setCacheParams() {
        vendorConfig.setCacheConfig(1800, 4, 1);
    }

    @Override
    public void loadAd() {
        // Both ids are passed to the AvocarrotCustom constructor, so fewer than two fails the load
        // with code 12 before any SDK call.
        if(vendorConfig.getPlacementIds().length < 2 ){
            Logger.error("Avocarrot Adapter onLoad() must have two placementIds");
            notifyAdLoadFailed(new AdResult(12, "App id not set"));
            return;
        }
        customAd = new AvocarrotCustom(context, vendorConfig.getPlacementIds()[0],vendorConfig.getPlacementIds()[1]);
        // Sandbox mode and full SDK logging both follow the logger's debug switch.
        customAd.setSandbox(Logger.isDebugging());
        if(Logger.isDebugging()){
            customAd.setLogger(true, "ALL");
        }
        customAd.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdError(AdError e) {
                super.onAdError(e);
                if(Logger.isDebugLogEnabled()){
                    Logger.debug("AdAdapter", "load ads fail : " + e);
                }
                notifyAdLoadFailed(new AdResult(6, "Avocarrot error : " +  e));
            }

            @Override
            public void onAdLoaded(List<CustomModel> list) {
                super.onAdLoaded(list);
                // A null or empty list is reported as a failure with code 3; null entries in a
                // non-empty list are skipped, so the list passed on may hold fewer ads than were
                // returned.
                if(list != null && list.size() > 0 ){
                    List nativeAds = new ArrayList<>();
                    for(CustomModel model : list){
                        if(model != null){
                            nativeAds.add(new AvocarrotNativeAd(vendorConfig,context, model));
                        }
                    }
                    notifyAdLoaded(nativeAds);
                } else {
                    notifyAdLoadFailed(new AdResult(3, "No avaible ad return"));

                }

            }
        });
        // Requests as many ads as the vendor config's load count.
        customAd.loadAds(vendorConfig.getLoadCount());

    }

    @Override
    public void destroy() {
        super.destroy();
        if(customAd != null){
            customAd.clear();
            customAd = null;
        }
    }
}
