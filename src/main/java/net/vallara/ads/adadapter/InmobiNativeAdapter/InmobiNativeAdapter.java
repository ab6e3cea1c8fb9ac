/*
 * Loads a single InMobi native ad for a placement and hands it to the base adapter as an
 * InmobiNativeAd. loadAd checks for a placement ID and a network. Then, on the shared SDK handler,
 * it creates the SDK object with the first ID parsed as a long and starts the load. Results arrive
 * through one shared listener: success wraps the ad and delivers a one-item list, and failure
 * reports a vendor error. Click and impression events go to the most recently wrapped ad, held in
 * nativeAd.
 */
package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.InmobiCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class InmobiNativeAdapter extends AcbBannerAdapter {
    private static final String TAG = InmobiNativeAdapter.class.getSimpleName();

    private InMobiNative inMobiNative;
    private InmobiNativeAd nativeAd;

    public InmobiNativeAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    /**
     * Always returns true, so initializeSDK always goes on to the common InMobi setup, passing
     * emitSuccessAction and the shared handler.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, final Runnable emitSuccessAction) {
        if (!initSDK(application)) {
            return;
        }
        InmobiCommon.initSdk(application, emitSuccessAction, AcbSdkConfig.Holder.getInstance().handler);
    }

    @Override
    protected boolean isSdkReady() {
        return InmobiCommon.isInitialized();
    }

    @Override
    public void configureRequest() {
        placement.setRequestConfig(9000, 100, 5);
    }

    @Override
    public void loadAd() {
        // An empty ID array fails at once; only index 0 is used later, so extra IDs are ignored.
        if (placement.placementIds.length <= 0) {
            AcbLog.warn("Inmobi native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AcbUtils.isNetworkAvailable(appContext, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // Any exception here becomes a load failure instead of escaping the handler, e.g. a
        // NumberFormatException when the trimmed ID is not a decimal long, thrown after
        // markRequestStart has already run.
        AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String placementId = placement.placementIds[0];
                    markRequestStart();
                    inMobiNative = new InMobiNative(AcbContextHolder.getContext(), Long.parseLong(placementId.trim()), eventListener);
                    inMobiNative.setDownloaderEnabled(true);
                    inMobiNative.load();
                }
                catch (Exception e) {
                    notifyLoadFailed(AcbError.createWithMessage(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    /**
     * Created with the adapter, so every InMobiNative this adapter loads reports to this listener
     * and writes the same nativeAd field.
     */
    private NativeAdEventListener eventListener = new NativeAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
            super.onAdLoadSucceeded(inMobiNative);
            AcbLog.debug(TAG, "=onAdLoadSucceeded");
            // Do your operations when you receive the native ad.
            if (inMobiNative != null) {
                List<AdItem> list = new ArrayList<>();
                // Stored so later click and impression callbacks can reach the wrapper.
                nativeAd = new InmobiNativeAd(placement, inMobiNative);
                list.add(nativeAd);
                notifyAdsLoaded(list);
            } else {
                AcbLog.verbose("inmobi ad is null or empty");
                notifyLoadFailed(AcbError.create(20));
            }
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
            // The SDK's status message becomes the vendor error text, tagged "InmobiNative".
            String message = inMobiAdRequestStatus.getMessage();
            AcbLog.debug(TAG, "=onAdLoadFailed +" + message);
            notifyLoadFailed(AcbError.createVendorError("InmobiNative", message));
        }

        @Override
        public void onAdClicked(InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);
            AcbLog.debug(TAG, "=onAdClicked");
            // Events that arrive before any successful load find nativeAd null and are dropped.
            if (nativeAd != null) {
                nativeAd.notifyClicked();
            }
        }

        @Override
        public void onAdImpressed(InMobiNative inMobiNative) {
            super.onAdImpressed(inMobiNative);
            AcbLog.debug(TAG, "=onAdImpressed");
            if (nativeAd != null) {
                nativeAd.notifyImpressed();
            }
        }
    };
}
