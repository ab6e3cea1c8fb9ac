/*
 * Loads banner ads through the Inneractive SDK and reports them through AcbExpressAdapter's notify
 * callbacks. initializeSDK checks that the SDK classes load and pushes the current GDPR consent.
 * It then initializes the SDK once on initHandler with the configured app id and posts the
 * callback back to the caller's thread. onLoad builds a spot on the main thread and requests an
 * ad; on success the listener wraps the spot in an InneractiveBannerAd and gives up its reference,
 * and release destroys any spot still held.
 */
package net.vallara.ads.adadapter.InneractiveBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AdError;
import net.vallara.ads.base.VendorConfig;
import net.vallara.ads.base.config.AdConfig;
import net.vallara.ads.common.log.AdLog;
import net.vallara.gdpr.GdprConsentManager;

public class InneractiveBannerAdapter extends AcbExpressAdapter {

    /**
     * Shared by every banner adapter instance; written inside the initHandler runnable and read
     * from other threads by initializeSDK and isSdkInitialized.
     */
    private static volatile boolean sdkInitialized = false;

    /**
     * Holds the spot from its creation in onLoad until the success callback hands it to the ad or
     * release destroys it; it stays set after a failed request.
     */
    private InneractiveAdSpot spot;
    private Handler mainHandler;

    InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public final void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot spot) {
            // Tests the field rather than the argument, so a response that arrives after release
            // has cleared the spot is dropped without any notify call.
            if (InneractiveBannerAdapter.this.spot != null) {
                List contentList = new ArrayList<>();
                contentList.add(new InneractiveBannerAd(vendorConfig, InneractiveBannerAdapter.this.spot));
                // Detaching and clearing before notifying means the ad now owns the spot, and a
                // later release will not destroy it.
                InneractiveBannerAdapter.this.spot.setRequestListener(null);
                InneractiveBannerAdapter.this.spot = null;
                InneractiveBannerAdapter.this.notifyLoadSucceeded(contentList);
            }
        }

        @Override
        public final void onInneractiveFailedAdRequest(final InneractiveAdSpot spot,
                final InneractiveErrorCode errorCode) {
            notifyLoadFailed(AdError.fromVendor("Inneractive Banner", errorCode.toString()));
        }
    };

    public InneractiveBannerAdapter(Context context, VendorConfig placementInfo) {
        super(context, placementInfo);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void updateGdprConsentGranted(boolean gdprConsentGranted) {
        InneractiveAdManager.setGdprConsent(gdprConsentGranted);
    }

    /**
     * Referencing the class literal throws a linkage Error when the SDK is absent from the build;
     * that Error is caught and reported as false.
     */
    public static boolean initSDK(Context context) {
        boolean result = false;
        try {
            Class<?> clz = InneractiveAdManager.class;
            clz.getSimpleName();
            result = true;
        } catch (Error e) {
            AdLog.debug(InneractiveBannerAdapter.class.getName(), "SDK class not Found");
        }
        return result;
    }

    /**
     * The callback runs synchronously when the SDK is already initialized, but is never called
     * when the SDK classes are missing or the configured app id is empty.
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
        // Created on the calling thread, so the callback is later posted back to that thread's
        // looper; the caller needs a looper or this constructor throws.
        final Handler callbackHandler = new Handler();

        GdprConsentManager consentManager = GdprConsentManager.getInstance();
        InneractiveAdManager.setGdprConsent(consentManager.isConsentGranted());

        initHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Re-checked inside the runnable because several initializeSDK calls can be queued
                // before the first one runs. If the SDK was already initialized elsewhere, only
                // the callback is posted and sdkInitialized is left as it was.
                if (!sdkInitialized && InneractiveAdManager.wasInitialized() == false) {
                    String appId = AdConfig.getString("",
                            new String[]{"adAdapter", "inneractivebanner", "appid"});
                    if (TextUtils.isEmpty(appId)) {
                        AdLog.info("AppId is empty, initSDK failed.");
                        return;
                    }

                    // Set after initialize returns, so a check that reads true finds the SDK
                    // already initialized.
                    InneractiveAdManager.initialize(application.getApplicationContext(), appId);
                    sdkInitialized = true;
                    InneractiveAdManager.setLogLevel(2);

                    AdLog.debug(InneractiveBannerAdapter.class.getName(), "InneractiveAdManager initialize");
                }
                if (callback != null) {
                    callbackHandler.post(callback);
                }
            }
        });
    }

    @Override
    protected final boolean isSdkInitialized() {
        return sdkInitialized;
    }

    @Override
    public final void setDefaultConfig() {
        vendorConfig.setDefaults(3600, 20, 5);
    }

    @Override
    public final void onLoad() {
        // An empty placement list fails at once with code 15, and nothing is posted to the main
        // thread.
        if (vendorConfig.placementIds.length <= 0) {
            AdLog.error("InneractiveBannerAdapter onLoad() must have spot_id");
            notifyLoadFailed(AdError.fromCode(15));
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                spot = InneractiveAdSpotManager.get().createSpot();
                InneractiveAdViewUnitController adViewUnitController = new InneractiveAdViewUnitController();
                spot.addUnitController(adViewUnitController);

                InneractiveAdViewVideoContentController adViewVideoContentController = new InneractiveAdViewVideoContentController();
                adViewUnitController.addContentController(adViewVideoContentController);

                spot.setRequestListener(requestListener);

                // Only the first placement id is requested.
                InneractiveAdRequest adRequest = new InneractiveAdRequest(vendorConfig.placementIds[0]);
                // Anything thrown synchronously by requestAd, Errors included, is reported as code
                // 9 with its stack trace.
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
        super.release();

        // Posted to the same main handler as onLoad's runnable, so a spot created by a load that
        // is still queued is destroyed after it is made.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (spot != null) {
                    spot.setRequestListener(null);
                    spot.destroy();
                    spot = null;
                }
            }
        });
    }

}
