/*
 * Loads native ads through the Avocarrot SDK and wraps each returned model as an AvocarrotNativeAd
 * for the AcbNativeAdapter base. isAvailable requires the SDK class to be loadable and API level 9
 * or later. loadAd then builds an AvocarrotCustom from the first two placement ids and installs a
 * listener that reports success or failure to the base. It then requests adConfig.getLoadCount()
 * ads. The AvocarrotCustom is kept in a field so destroy can clear it.
 */
package com.bravoria.adadapter.AvocarrotAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.CustomModel;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotNativeAdapter extends AcbNativeAdapter {

    private AvocarrotCustom avocarrotAd;

    public AvocarrotNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Probing by class name lets the adapter report itself unavailable when the SDK is not
            // bundled, instead of failing later when the SDK classes are first used.
            Class.forName("com.avocarrot.androidsdk.AvocarrotCustom");
        } catch (ClassNotFoundException e) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 9) {
            HSLog.e("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 9");
            return false;
        }

        return true;
    }

    @Override
    public void loadAd() {
        // Two ids are required because index 0 and index 1 both go to the AvocarrotCustom
        // constructor. With one id the method reports a failed load here instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (adConfig.getPlacementIds().length < 2) {
            HSLog.e("Avocarrot Adapter onLoad() must have two placementIds");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }
        avocarrotAd = new AvocarrotCustom(context, adConfig.getPlacementIds()[0], adConfig.getPlacementIds()[1]);
        // Sandbox mode and full SDK logging follow the debug flag, so debug builds run against the
        // sandbox.
        avocarrotAd.setSandbox(HSLog.isDebugging());

        if (HSLog.isDebugging()) {
            avocarrotAd.setLogger(true,"ALL");
        }
        avocarrotAd.setListener(new AvocarrotCustomListener() {
            @Override
            public void onAdError(AdError adError) {
                super.onAdError(adError);
                if (HSLog.isLogEnabled()) {
                    HSLog.i("AdAdapter", "load ads fail : " + adError);
                }
                notifyAdLoadFailed(new HSError(6, "Avocarrot error : " + adError));
            }

            @Override
            public void onAdLoaded(List<CustomModel> customModelList) {
                super.onAdLoaded(customModelList);
                // Null models are skipped, so a list holding only nulls still reaches
                // notifyAdLoaded as an empty list. A null or empty list is reported as a failed
                // load.
                if (customModelList != null && customModelList.size() > 0) {
                    List dataList = new ArrayList<>();
                    for (CustomModel model: customModelList){
                        if (model != null) {
                            dataList.add(new AvocarrotNativeAd(adConfig, context, model));
                        }
                    }
                     notifyAdLoaded(dataList);
                } else{
                    notifyAdLoadFailed(new HSError(3, "No avaible ad return"));
                }
            }
        });
        avocarrotAd.loadAds(adConfig.getLoadCount());
    }

    @Override
    public void destroy() {
        super.destroy();
        if (avocarrotAd != null) {
            avocarrotAd.clear();
            avocarrotAd = null;
        }
    }
}
