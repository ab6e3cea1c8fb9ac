/*
 * Loads native ads through the AdCaffe loader and reports the outcome to the base adapter. load()
 * checks for a placement ID, builds a loader from the first ID with the configured count, attaches
 * a listener and starts the request. The listener turns a non-null ad into a one-item list passed
 * to notifyLoadSucceeded, and turns a null ad or an AdCaffeError into notifyLoadFailed with a
 * numeric code. The loader is kept in a field so destroy() can cancel a request still in flight.
 */
package com.bravoria.adadapter.AdCaffeNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adcaffe.nativead.AdCaffeAd;
import com.bravoria.adcaffe.nativead.AdCaffeError;
import com.bravoria.adcaffe.nativead.AdCaffeNativeAdLoader;
import com.tormerio.common.util.AppLog;
import com.tormerio.common.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adcaffe Adapter
 */
public class AdCaffeNativeAdapter extends AcbNativeAdapter {

    /**
     * Set by each load() call that passes the placement-ID check and read by destroy(); it stays
     * null until then, which is why destroy() tests it.
     */
    private AdCaffeNativeAdLoader adLoader;

    public AdCaffeNativeAdapter(Context context, AdConfig providerFactory) {
        super(context, providerFactory);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Probes for the SDK class by name, so the adapter reports unavailable instead of
            // failing later when the AdCaffe library is not on the classpath.
            Class.forName("com.bravoria.adcaffe.nativead.AdCaffeNativeAdLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void load() {
        // With no placement IDs the request fails at once with code 12, and no loader is created.
        if (adConfig.getPlacementIds().length <= 0) {
            AppLog.error("onLoad must have plamentId");
            notifyLoadFailed(new ErrorInfo(12, "Ad Ids is invalid"));
            return;
        }
        // Only the first placement ID is used; any further IDs are ignored.
        adLoader = new AdCaffeNativeAdLoader(context, adConfig.getPlacementIds()[0]);
        adLoader.setCount(adConfig.getLoadCount());
        adLoader.setListener(new AdCaffeNativeAdLoader.NativeAdLoadListener() {
            @Override
            public void onAdLoadStart() {

            }

            @Override
            public void onAdLoadSucceeded(AdCaffeAd ad) {
                // A success callback with a null ad is reported as failure code 1 with an empty
                // adCaffeErrorKey entry, so listeners never receive an empty success list.
                if (ad == null) {
                    AppLog.debug("AdCaffeNativeAdapter.NativeAdLoadListener", "onAdLoadSucceeded suc, but ads is null!");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("adCaffeErrorKey", "");
                    AdCaffeNativeAdapter.this.notifyLoadFailed(new ErrorInfo(1, "Null Returned From SDK", map));
                } else {
                    AppLog.debug("AdCaffeNativeAdapter.NativeAdLoadListener", "onAdLoadSucceeded suc, ads is: " + ad);
                    // onLoadFinished is called before the ad is wrapped and handed on in a
                    // single-element list.
                    AdCaffeNativeAdapter.this.onLoadFinished();
                    AdCaffeNativeAd customNativeAd = new AdCaffeNativeAd(adConfig, ad);
                    ArrayList customNativeAds = new ArrayList<>();
                    customNativeAds.add(customNativeAd);
                    notifyLoadSucceeded(customNativeAds);
                }
            }

            @Override
            public void onAdLoadFailed(AdCaffeError adCaffeError) {
                AppLog.debug("AdCaffeNativeAdapter.NativeAdLoadListener", "onAdLoadFailed");
                int errorCode;
                // Maps the SDK error to a numeric code: ERROR_NO_FILL gives 3, ERROR_NETWORK gives
                // 2, and ERROR_INTERNAL or any other value gives 1; the enum value itself goes
                // into the map under adCaffeErrorKey and its toString becomes the message.
                switch (adCaffeError) {
                    case ERROR_NO_FILL:
                        errorCode = 3;
                        break;
                    case ERROR_NETWORK:
                        errorCode = 2;
                        break;
                    case ERROR_INTERNAL:
                        errorCode = 1;
                        break;
                    default:
                        errorCode = 1;
                        break;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("adCaffeErrorKey", adCaffeError);
                AppLog.debug("AdCaffeNativeAdapter", "onError: " + adCaffeError + ", code: " + errorCode);
                notifyLoadFailed(new ErrorInfo(errorCode, adCaffeError.toString(), map));
            }

            @Override
            public void onDataSourceInited(boolean isAvailable) {

            }

            @Override
            public void onCountDownFinished() {

            }
        });
        adLoader.loadAds();
    }

    @Override
    public void destroy() {
        // The base cleanup runs first, then any loader created by load() is cancelled.
        super.destroy();
        if (adLoader != null) {
            adLoader.cancel();
        }
    }
}
