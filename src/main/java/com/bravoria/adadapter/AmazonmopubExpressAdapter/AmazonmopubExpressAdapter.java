/*
 * Loads one banner ad by first asking the Amazon SDK for a bid on a slot and then loading a MoPub
 * banner with the Amazon keywords, returning the MoPub view wrapped as a single
 * AmazonMopubNativeAd. initSDK checks that both SDKs are present and sets the Amazon app key once
 * per process. loadAd needs two placement ids: index 0 for the Amazon slot and index 1 for the
 * MoPub unit. The view and loader are created, loaded and destroyed through runnables posted to
 * one main-looper handler, so loadAd's work, the load callbacks and destroy run on that thread in
 * the order they were posted.
 */
package com.bravoria.adadapter.AmazonmopubExpressAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbExpressAdapter;
import com.bravoria.adadapter.AcbExpressVendorConfig;
import com.bravoria.adadapter.AdConfig;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.tormerio.core.config.ConfigReader;
import com.tormerio.core.common.AdResult;
import com.tormerio.core.common.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class AmazonmopubExpressAdapter extends AcbExpressAdapter {
    // true until the Amazon SDK app key has been set once
    private static boolean initialized = true;

    /**
     * Created on each load and cleared once handed to the ad or on destroy; every posted step
     * null-checks it, so a callback that arrives after destroy does nothing.
     */
    private MoPubView bannerView = null;
    /**
     * Main-looper handler that all view and loader work is posted to.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Amazon bid loader for the current load, kept so destroy can stop it.
     */
    DTBAdLoader adLoader;


    public AmazonmopubExpressAdapter(Context mContext, AdConfig acbAdConfig) {
        super(mContext, acbAdConfig);
    }

    /**
     * Maps a MoPub error onto the adapter's numeric result codes; for example NETWORK_TIMEOUT
     * yields 8, NO_FILL and VIDEO_NOT_AVAILABLE both yield 3, and any code not listed falls to 6.
     */
    private static int toErrorCode(MoPubErrorCode moPubErrorCode) {
        int acbErrorCode;
        switch (moPubErrorCode) {
            case NO_FILL:
            case NETWORK_NO_FILL:
            case VIDEO_NOT_AVAILABLE:
                acbErrorCode = 3;
                break;
            case NO_CONNECTION:
                acbErrorCode = 2;
                break;
            case UNSPECIFIED:
                acbErrorCode = 1;
                break;
            case SERVER_ERROR:
                acbErrorCode = 5;
                break;
            case NETWORK_TIMEOUT:
                acbErrorCode = 8;
                break;
            default:
                acbErrorCode = 6;
        }
        return acbErrorCode;
    }

    /**
     * Returns true only when the three classes resolve, the device is API 16 (JELLY_BEAN) or
     * higher and, on the first call, a non-empty app key is read from config and set; later calls
     * skip the key step and return true once the class and version checks pass.
     */
    public static boolean initSDK(Context context) {
        boolean ret = false;
        try {
            Class.forName("com.amazon.device.ads.DTBAdLoader");
            Class.forName("com.mopub.mobileads.MoPubView");
            Class.forName("com.amazon.device.ads.AdLoader");
        } catch (ClassNotFoundException exception) {
            Logger.debug(AmazonmopubExpressAdapter.class.getName(), "SDK class not Found");
            return ret;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! " +
                    "Mopub support version is 16");
            return ret;
        }
        ret = true;
        if (initialized) {
            // Cleared before the key is read, so this block runs at most once per process whatever
            // its outcome.
            initialized = false;
            try {
                String appKey = "";
                // Reads the key under adAdapter, amazonmopubexpress, appkey; an empty result makes
                // init return false.
                appKey = ConfigReader.getString(appKey, new String[]{"adAdapter", "amazonmopubexpress", "appkey"});
                if(TextUtils.isEmpty(appKey)){
                    Logger.warn("AppKey is empty, initSDK failed.");
                    return ret = false;
                }
                AdRegistration.setAppKey(appKey);
                // Amazon test mode follows the logger's debug switch.
                if(Logger.isDebugging()) AdRegistration.enableTesting(true);
            } catch (Exception e) {
                ret = false;
                Logger.error("Failed to Create Ad, Amazon SDK init failed: " + e.getMessage());
                return ret;
            }
        }
        return ret;
    }

    @Override
    public void setCacheParams() {
        vendorConfig.setCacheConfig(3600, 4, 1);
    }

    @Override
    public void loadAd() {
        // Rejects the load before any SDK work when fewer than two placement ids are configured,
        // since index 0 (Amazon slot) and index 1 (MoPub unit) are both read later.
        if(vendorConfig.getPlacementIds().length < 2 ){
            Logger.error("AmazonMopubExpress Adapter onLoad() must have SlotId and MopubUnitId");
            notifyAdLoadFailed(new AdResult(12, "App id not set"));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh MoPub view and Amazon loader are built on the main thread for every
                // load; the size comes from the express vendor config, so vendorConfig must be an
                // AcbExpressVendorConfig or the cast throws.
                bannerView = new MoPubView(context);
                adLoader = DTBAdLoader.Factory.createAdLoader(context);
                final AcbExpressVendorConfig expressVendorConfig = (AcbExpressVendorConfig)vendorConfig;
                final AcbExpressVendorConfig.AdSize2 adSize = expressVendorConfig.getAdSize();
                // A zero or negative dimension fails the load before any request; for example
                // width 320 and height 0 is reported with code 6.
                if (adSize.getWidth() <= 0 || adSize.getHeight() <= 0) {
                    notifyAdLoadFailed(new AdResult(6,
                            "Invalid adSize: width=" + adSize.getWidth()
                                    + " height=" + adSize.getHeight()));
                    return;
                }

                DTBAdSize dtbAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), vendorConfig.getPlacementIds()[0]);
                adLoader.setSizes(dtbAdSize);
                // An Amazon failure ends the load with code 6 and the SDK message, and MoPub is
                // never asked.
                adLoader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        Logger.debug(AmazonmopubExpressAdapter.class.getName(), "adLoader onFailure : " + adError.getMessage());
                        notifyAdLoadFailed(new AdResult(6, adError.getMessage()));
                    }

                    @Override
                    public void onSuccess(final DTBAdResponse dtbAdResponse) {
                        Logger.debug(AmazonmopubExpressAdapter.class.getName(), "adLoader onSuccess");
                        // Hops back to the main thread; the null check skips the MoPub load if
                        // destroy ran first.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(bannerView != null){
                                    bannerView.setBannerAdListener(createBannerListener());
                                    bannerView.setAdUnitId(vendorConfig.getPlacementIds()[1]);
                                    // The Amazon response's keywords go to MoPub as targeting
                                    // keywords, and autorefresh is turned off so the view holds a
                                    // single ad.
                                    bannerView.setKeywords(dtbAdResponse.getMoPubKeywords());
                                    bannerView.setAutorefreshEnabled(false);
                                    bannerView.loadAd();
                                }

                            }
                        });

                    }
                });

            }
        });

    }

    @Override
    public void destroy() {
        // Cleanup is posted rather than done inline, so it runs on the main thread after any load
        // steps already queued.
        super.destroy();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setBannerAdListener(null);
                    bannerView.destroy();
                    bannerView = null;
                }
                if(adLoader != null){
                    adLoader.stop();
                }
            }
        });

    }

    /**
     * Listener for the MoPub banner; only load and failure events are acted on.
     */
    protected MoPubView.BannerAdListener createBannerListener() {
        return new MoPubView.BannerAdListener() {


            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Logger.debug(AmazonmopubExpressAdapter.class.getName(), "MopubView onBannerLoaded");
                // The view is handed to the new ad and the field cleared, so a later destroy does
                // not destroy the view the ad now holds; the null check drops a load that arrives
                // after destroy.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(bannerView != null){
                            List list = new ArrayList<>();
                            list.add(new AmazonMopubNativeAd(vendorConfig, bannerView));
                            bannerView = null;
                            notifyAdLoaded(list);
                        }
                    }
                });
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                Logger.debug(AmazonmopubExpressAdapter.class.getName(), "MopubView onBannerFailed : " + errorCode);
                // Failures are reported straight from the callback, with the MoPub code mapped
                // through toErrorCode.
                notifyAdLoadFailed(new AdResult(toErrorCode(errorCode),
                        "MopubSdk Load Fail : " + errorCode.toString()));
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {

            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }

        };
    }

}
