/*
 * Reports whether the CloudTech native ad SDK can be used and, when asked to load, requests one
 * advanced native ad for the first configured placement. Availability depends on both a runtime
 * class lookup and the Android API level, so callers can check before loading.
 */
package com.bravoria.adadapter.YeahmobiNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTService;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

public class YeahmobiNativeAdapter extends AcbNativeAdapter {

    private String logTag = "HSLog.YeahmobiNativeAdapter";

    public YeahmobiNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    // Requires the CloudTech SDK on the classpath and API level 15 or higher.
    public static boolean isSupported() {
        try {
            // Class.forName throws ClassNotFoundException when the SDK is absent, so this check
            // runs before any other SDK type is touched.
            Class.forName("com.cloudtech.ads.core.CTAdvanceNative");
        } catch (ClassNotFoundException e) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 15) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Yeahmobi support version is 15");
            return false;
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        return isSupported();
    }

    @Override
    public void load() {
        // An empty placement list fails the load with error code 12 instead of calling the SDK.
        if (adConfig.getPlacementIds().length <= 0) {
            Logger.error(logTag, "onLoad must have plamentId");
            notifyLoadFailed(new ErrorInfo(12, "Ad Ids is invalid"));
            return;
        }
        // Only the first placement ID is used, and images are requested at a 19:10 ratio.
        CTService.getAdvanceNative(adConfig.getPlacementIds()[0], context,
                CTImageRatioType.RATIO_19_TO_10, new CTAdEventListener() {
                });
    }
}
