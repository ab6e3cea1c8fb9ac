/*
 * Loads full-screen interstitial ads through the Inneractive SDK and reports them through
 * AcbInterstitialAdapter's notify callbacks. initializeSDK checks the SDK classes and the API
 * level, then pushes the current GDPR consent. On initHandler it either adopts an SDK that is
 * already initialized or initializes it with the configured app id, then posts the callback back
 * to the caller's thread. onLoad creates a spot with a full-screen unit controller on the main
 * thread; on success the spot is wrapped in an InneractiveInterstitialAd and handed over, and
 * release destroys any spot still held.
 */
package net.vallara.ads.adadapter.InneractiveInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import java.util.ArrayList;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdError;
import net.vallara.ads.base.VendorConfig;
import net.vallara.ads.base.config.AdConfig;
import net.vallara.ads.common.log.AdLog;
import net.vallara.gdpr.GdprConsentManager;

public class InneractiveInterstitialAdapter extends AcbInterstitialAdapter {

    /**
     * onLoad, the success callback and release all touch the spot field through this main-thread
     * handler, which keeps those accesses on one thread and in post order.
     */
    private Handler mainHandler;

    /**
     * Static, so every interstitial adapter instance shares it; written in the initHandler
     * runnable and read by initializeSDK on the caller's thread.
     */
    private static boolean sdkInitialized = false;

    private InneractiveAdSpot spot;

    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public final void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {
            // The success callback moves to the main thread before the spot field is read and
            // cleared.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (AdLog.isDebugEnabled()) {
                        AdLog.info("InneractiveInterstitialAdapter", "onAdLoaded()");
                    }
                    // A null field means release ran first, so the loaded result is dropped
                    // without notifying.
                    if (InneractiveInterstitialAdapter.this.spot != null) {
                        InneractiveInterstitialAd content = new InneractiveInterstitialAd(context, vendorConfig,
                                InneractiveInterstitialAdapter.this.spot);
                        ArrayList contentList = new ArrayList<>();
                        contentList.add(0, content);
                        // Clearing the field transfers the spot to the ad object, so release will
                        // no longer destroy it.
                        InneractiveInterstitialAdapter.this.spot.setRequestListener(null);
                        InneractiveInterstitialAdapter.this.spot = null;
                        notifyLoadSucceeded(contentList);
                    }
                }
            });

        }

        @Override
        public final void onInneractiveFailedAdRequest(final InneractiveAdSpot inneractiveAdSpot,
                final InneractiveErrorCode inneractiveErrorCode) {
            // Failure is reported on the SDK's callback thread without posting, and the spot stays
            // in the field until release.
            notifyLoadFailed(AdError.fromVendor("Inneractive Interstitial", inneractiveErrorCode.toString()));
        }

    };

    public InneractiveInterstitialAdapter(Context context, VendorConfig placementInfo) {
        super(context, placementInfo);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Both SDK classes must resolve and the device must be at API level 14 or higher; otherwise
     * the adapter counts as unavailable.
     */
    public static boolean initSDK(Context context) {
        try {
            Class<?> clazz = InneractiveAdManager.class;
            clazz.getSimpleName();
            clazz = InneractiveAdSpotManager.class;
            clazz.getSimpleName();
        } catch (Error e) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.info("InneractiveInterstitialAdapter", "create ad, Inneractive, SDK_INT < ICE_CREAM_SANDWICH, return false");
            return false;
        }

        return true;
    }

    /**
     * The callback runs synchronously if the SDK is already initialized, and is never called when
     * initSDK fails or the app id is empty.
     */
    public static void initializeSDK(final Application application, final Runnable callback) {
        if (sdkInitialized) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        if (!initSDK(application)) {
            return;
        }

        // Bound to the calling thread's looper, so the callback later runs on that thread.
        final Handler callbackHandler = new Handler();

        GdprConsentManager consentManager = GdprConsentManager.getInstance();
        updateGdprConsentGranted(consentManager.isConsentGranted());

        initHandler.post(new Runnable() {

            @Override
            public void run() {
                // If the SDK was already initialized, for example by the banner adapter, which
                // calls the same InneractiveAdManager, the flag is set without reading the app id
                // or initializing again.
                if (InneractiveAdManager.wasInitialized()) {
                    sdkInitialized = true;
                } else if (!sdkInitialized) {
                    String appId = AdConfig.getString("",
                            new String[]{"adAdapter", "inneractiveinterstitial", "appid"});
                    if (TextUtils.isEmpty(appId)) {
                        AdLog.info("AppId is empty, initSDK failed.");
                        return;
                    }

                    InneractiveAdManager.initialize(application.getApplicationContext(), appId);
                    // The SDK log level is raised only when ad debug logging is on.
                    if (AdLog.isDebugEnabled()) {
                        InneractiveAdManager.setLogLevel(2);
                    }
                    AdLog.debug(InneractiveInterstitialAdapter.class.getName(), "InneractiveInterstitialAdapter initialize");
                    sdkInitialized = true;
                }
                if (callback != null) {
                    callbackHandler.post(callback);
                }
            }
        });
    }

    public static void updateGdprConsentGranted(boolean gdprConsentGranted) {
        InneractiveAdManager.setGdprConsent(gdprConsentGranted);
    }

    @Override
    public final void setDefaultConfig() {
        vendorConfig.setDefaults(3600, 20, 5);
    }

    @Override
    public final void onLoad() {
        // With no placement ids the load fails at once with code 15, and no spot is created.
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.error("Inneractive Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdError.fromCode(15));
            return;
        }

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                spot = InneractiveAdSpotManager.get().createSpot();
                // Only a full-screen unit controller is attached; no content controller is added.
                InneractiveFullscreenUnitController adViewUnitController = new InneractiveFullscreenUnitController();
                spot.addUnitController(adViewUnitController);

                spot.setRequestListener(requestListener);

                InneractiveAdRequest adRequest = new InneractiveAdRequest(vendorConfig.placementIds[0]);
                // Exceptions and Errors thrown synchronously by requestAd become code 9 carrying
                // the stack trace.
                try {
                    spot.requestAd(adRequest);
                } catch (Exception | Error e) {
                    notifyLoadFailed(AdError.fromCode(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    @Override
    public final void release() {
        // The destroy step is queued behind any pending onLoad runnable before super.release runs,
        // so a spot still waiting to be created is destroyed once it exists.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (spot != null) {
                    spot.setRequestListener(null);
                    spot.destroy();
                    spot = null;
                }
            }
        });

        super.release();
    }

}
