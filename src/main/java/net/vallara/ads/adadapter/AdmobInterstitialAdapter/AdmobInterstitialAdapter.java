/*
 * Loads one interstitial for a placement. initSDK() gates by platform level, and initializeSDK()
 * hands initialization to GoogleCommon on the background handler. onLoad() runs its checks, then
 * on the main handler builds a new InterstitialAd with the first placement id and a request that
 * carries the content URL and the consent and rating extras. It records timing and starts the
 * load. The shared adListener closes the timing record and, on success, passes the ad to an
 * AdmobInterstitialAd and clears the field, or reports the vendor error code on failure.
 */
package net.vallara.ads.adadapter.AdmobInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import net.vallara.gdpr.GdprSettings;
import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class AdmobInterstitialAdapter extends AcbInterstitialAdapter {
    protected InterstitialAd interstitialAd;
    /**
     * Key returned by AcbCacheStore.begin for this load; the listener uses it to end the record.
     */
    private String requestId;

    public AdmobInterstitialAdapter(Context c, AcbPlacement placement) {
        super(c, placement);
    }

    private static boolean sdkInitialized = false;
    public static boolean initSDK(Context context) {
            boolean isSDKStartInit;
        // Returns false below API 9 (GINGERBREAD).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            isSDKStartInit = false;
            AcbLog.debug("AdmobInterstitialAdapter", "create Ad, ADMOB, SDK_INT < GINGERBREAD, Return false!");
        }
            else{
            isSDKStartInit = true;
            // Huawei devices on N and above are not started once the SDK is marked as initialized
            if(sdkInitialized&&GoogleCommon.isHuawei&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    isSDKStartInit = false;
                }
        return isSDKStartInit;
    }

    /**
     * The callback runs through GoogleCommon with the background handler.
     */
    public static void initializeSDK(Application app, Runnable callback) {
        GoogleCommon.initSdk(app, callback, AcbSdkConfig.AcbSdkConfigHolder.getInstance().backgroundHandler);
    }

    @Override
    protected boolean isSdkInitialized() {
        return GoogleCommon.isInitialized();
    }

    @Override
    public void applyDefaultConfig() {
        placement.setLoadDefaults(3600,100,5);
    }


    @Override
    public void onLoad() {
        // Checked in order: no placement id (error 15), then Huawei without GDPR consent (a vendor
        // error), then missing permissions (14).
        if (placement.placementIds.length <= 0) {
            AcbLog.error("Admob Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } else if (GoogleCommon.isHuawei && !GdprSettings.getInstance().isConsentGranted()) {
            AcbLog.warn("AdmobInterstitialAdapter", "GDPR NOT CONSENT HUWEI User can't onLoad ");
            notifyLoadFailed(AcbError.createForVendor(placement.vendor.name,"GDPR NOT CONSENT HUWEI "+ "User can't onLoad "));
        }  else if (!AcbUtils.hasPermissions(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
        } else {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialAd = new InterstitialAd(context);
                        interstitialAd.setAdUnitId((placement.placementIds[0]));
                        interstitialAd.setAdListener((adListener));

                        AcbLog.debug("AdmobInterstitialAdapter", "onLoad(), Start Load AdmobInterstitialAd, interstitialAd = " + interstitialAd);
                        AdRequest.Builder builder = new AdRequest.Builder();
                        if (!TextUtils.isEmpty(placement.contentUrl)) {
                            builder.b(placement.contentUrl);
                        }

                        Bundle extras = new Bundle();
                        // Without granted consent the request is marked with npa=1.
                        if (!GdprSettings.getInstance().isConsentGranted()){
                            extras.putString("npa","1");
                        }
                        // The rating is forwarded unless it equals the literal "unknow".
                        if (!GdprSettings.getInstance().maxAdContentRating.equals("unknow")){
                            extras.putString("max_ad_content_rating",GdprSettings.getInstance().maxAdContentRating);
                        }

                        builder.addNetworkExtrasBundle(AdMobAdapter.class,extras);
                        AdRequest request = builder.build();
                        // Timing starts only after the request is fully built, so setup time is
                        // not counted.
                        markLoadStart();
                        requestId = AcbCacheStore.begin("adapter_request_async", "vendor",
                                "ADMOBINTERSTITIAL");
                        interstitialAd.loadAd((request));
                    } catch (Throwable e) {
                        notifyLoadFailed(AcbError.createWithMessage(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    }
                }
            });
        }
    }

    /**
     * Installed on each new InterstitialAd in onLoad(); on success, the AdmobInterstitialAd
     * constructor replaces it with its own listener.
     */
    protected AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            AcbCacheStore.end(requestId);
            // The numeric vendor error code is passed on under the name Admob Interstitial.
            notifyLoadFailed(AcbError.createForVendorCode("Admob Interstitial", errorCode));
        }

        @Override
        public void onAdLoaded() {
            AcbLog.debug("AdmobInterstitialAdapter", "onAdLoaded()");
            AcbCacheStore.end(requestId);
            AdmobInterstitialAd ad = new AdmobInterstitialAd(placement, interstitialAd);
            ArrayList<AdItem> facades = new ArrayList<>();
            facades.add(ad);
            // Clearing the field leaves the ad owned only by the wrapper, and the next onLoad()
            // creates a new ad.
            interstitialAd = null;
            notifyLoadSuccess(facades);
        }
    };

}
