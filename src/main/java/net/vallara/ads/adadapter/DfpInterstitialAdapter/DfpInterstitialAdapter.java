/*
 * Loads Google Publisher interstitials for a placement and hands each loaded ad to the framework
 * wrapped in a DfpInterstitialAd. load() first validates the placement. On the main handler it
 * then creates the SDK ad, attaches a load listener, builds a request with consent, publisher id
 * and debug test-device settings, and starts it. The listener posts success or failure back to the
 * main handler. The interstitialAd field is shared by that request and release(), and requestKey
 * links the request to a cache store entry that is removed when the outcome arrives. When the ads
 * list holds sub-adapters, load() delegates to the first one instead.
 */
package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig.AcbSdkConfigHolder;
import net.vallara.gdpr.GdprSettings;

public class DfpInterstitialAdapter extends AcbInterstitialAdapter {
    private static final String TAG = DfpInterstitialAdapter.class.getSimpleName();
    /**
     * Sub-adapters to delegate to; when this list is non-empty, load() skips the Publisher request
     * entirely.
     */
    public List<AcbBannerAdapter> ads;
    /**
     * The in-flight SDK ad, created on the main thread in load() and cleared on load success or
     * release, so it is non-null only between those points.
     */
    PublisherInterstitialAd interstitialAd;
    /**
     * Key returned by AcbCacheStore.start for the current request; it is removed on either load
     * outcome.
     */
    String requestKey;
    private static  boolean sdkInitialized = false;

    public DfpInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
        GoogleCommon.setupBidding(context, placement, this);
    }

    /**
     * Returns false below API 14, false in the Huawei API 24+ case once sdkInitialized is set, and
     * false if the Publisher classes cannot be resolved; otherwise returns true.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.warn("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is 14");
            return false;
        } else if (sdkInitialized && GoogleCommon.isHuawei && Build.VERSION.SDK_INT >= 24) {
            return false;
        } else {
            try {
                // Referencing the class literals forces the classes to resolve, so a missing SDK
                // shows up here as a caught Error rather than later during load.
                PublisherInterstitialAd.class.getName();
                PublisherAdRequest.class.getName();
            } catch (Error error) {
                try {
                    CrashlyticsCore.getInstance().logException(error);
                } catch (Throwable th) {
                }
                return false;
            }
            return true;
        }
    }

    public static void initializeSDK(Application application, Runnable listener) {
        // SDK initialization is delegated to GoogleCommon, using the shared config's background
        // handler.
        GoogleCommon.initSdk(application, listener, AcbSdkConfigHolder.get().handler);
    }

    /**
     * Public pass-throughs that let other code report results through this adapter's notify
     * methods.
     */
    public final void onAdsLoaded(List<AdItem> ads) {
        notifyLoaded(ads);
    }

    public final void onLoadFailed(AcbCallback error) {
        notifyError(error);
    }

    @Override
    public boolean isInitialized() {
        return GoogleCommon.isInitialized();
    }

    @Override
    public void configureCache() {
        this.placement.setCacheTimes(3600, 100, 5);
    }

    @Override
    public final void load() {
        String[] placementIds = this.placement.placementIds;
        // An empty id array fails with error 15; index 0 is used as the ad unit and index 1 is
        // read only in debug builds.
        if (placementIds.length <= 0) {
            AcbLog.error(TAG, getClass().getSimpleName() + " Adapter onLoad() must have plamentId");
            notifyError(AcbError.create(15));
            return;
        }
        // With no sub-adapters the Publisher request is made; otherwise the first sub-adapter
        // loads using this adapter's listener.
        if (!hasAds()) {
            if (AcbUtils.isValid(this.context, this.placement.config)) {
                // The SDK ad is created and loaded inside a main-handler runnable, so load()
                // returns before the request starts and the outcome arrives asynchronously.
                AcbSdkConfigHolder.get().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        DfpInterstitialAdapter.this.interstitialAd = new PublisherInterstitialAd(DfpInterstitialAdapter.this.context);

                        DfpInterstitialAdapter.this.interstitialAd.setAdUnitId(DfpInterstitialAdapter.this.placement.placementIds[0]);
                        DfpInterstitialAdapter.this.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public final void onAdFailedToLoad(final int i) {
                                super.onAdFailedToLoad(i);
                                // The cache entry is cleared at once, then the error is posted to
                                // the main handler with the placement's vendor code and the SDK
                                // error code.
                                AcbCacheStore.remove(DfpInterstitialAdapter.this.requestKey);
                                AcbSdkConfigHolder.get().mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        DfpInterstitialAdapter.this.notifyError(AcbError.create(DfpInterstitialAdapter.this.placement.config.vendorCode, i));
                                    }
                                });
                            }

                            @Override
                            public final void onAdLoaded() {
                                super.onAdLoaded();
                                AcbCacheStore.remove(DfpInterstitialAdapter.this.requestKey);
                                AcbSdkConfigHolder.get().mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // release() may null the field before this posted runnable
                                        // runs; in that case error 0 is reported instead of a
                                        // loaded ad.
                                        if (DfpInterstitialAdapter.this.interstitialAd != null) {
                                            List arrayList = new ArrayList();
                                            arrayList.add(new DfpInterstitialAd(DfpInterstitialAdapter.this.placement, DfpInterstitialAdapter.this.interstitialAd));
                                            // Ownership passes to the wrapper. Detaching the load
                                            // listener and clearing the field keep a later
                                            // release() from removing the listener that
                                            // DfpInterstitialAd.show() installs on the same SDK
                                            // object.
                                            DfpInterstitialAdapter.this.interstitialAd.setAdListener(null);
                                            DfpInterstitialAdapter.this.interstitialAd = null;
                                            DfpInterstitialAdapter.this.notifyLoaded(arrayList);
                                            return;
                                        }
                                        DfpInterstitialAdapter.this.notifyError(AcbError.create(0, "publisherInterstitialAd is null"));
                                    }
                                });
                            }
                        });

                        PublisherAdRequest.Builder loadId = new PublisherAdRequest.Builder();
                        // Request non-personalized ads when personalization isn't allowed
                        if (!GdprSettings.get().isPersonalizedAllowed()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("npa", "1");
                            loadId.a(AdMobAdapter.class, bundle);
                        }
                        // The placement's publisher-provided id is attached only when it is
                        // non-empty.
                        if (!TextUtils.isEmpty(DfpInterstitialAdapter.this.placement.ppid)) {
                            loadId.b(DfpInterstitialAdapter.this.placement.ppid);
                        }
                        // Register test devices in debug builds
                        if (AcbLog.isDebug() && DfpInterstitialAdapter.this.placement.placementIds.length > 1) {
                            // Registration requires a non-empty second placement id; otherwise
                            // nothing is added.
                            String str = DfpInterstitialAdapter.this.placement.placementIds[1];
                            if (!TextUtils.isEmpty(str)) {
                                loadId.a("B3EEABB8EE11C2BE770B684D95219ECB").a(str);

                            }

                        }


                        try {
                            // startRequest runs first, then the cache entry is opened, then the
                            // SDK request is sent; a synchronous throw from any of them is
                            // reported as error 9 instead of escaping the runnable.
                            DfpInterstitialAdapter.this.startRequest();
                            DfpInterstitialAdapter.this.requestKey = AcbCacheStore.start("adapter_request_async", "vendor", "DFPINTERSTITIAL");
                            DfpInterstitialAdapter.this.interstitialAd.loadAd(loadId.a());
                        } catch (Exception | Error e) {
                            DfpInterstitialAdapter.this.notifyError(AcbError.create(9, e.toString()));
                        }
                    }
                });
            } else {
                // Error 14 when AcbUtils.isValid rejects the placement config.
                notifyError(AcbError.create(14));
            }
        } else if (this.ads.size() > 0) {
            AcbBannerAdapter ad = this.ads.get(0);
            ad.setListener(this.listener);
            ad.startLoad();
        } else {
            notifyError(AcbError.create(17));
        }
    }

    @Override
    public final void release() {
        int i = 0;
        // Releases each sub-adapter in order; a null list is skipped.
        while (this.ads != null && i < this.ads.size()) {
            this.ads.get(i).release();
            i++;
        }
        // The SDK ad is detached on the main handler, the same thread load() created it on, so
        // this runs after super.release() has returned.
        AcbSdkConfigHolder.get().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (DfpInterstitialAdapter.this.interstitialAd != null) {
                    DfpInterstitialAdapter.this.interstitialAd.setAdListener(null);
                    DfpInterstitialAdapter.this.interstitialAd = null;
                }
            }
        });
        super.release();
    }

    public final boolean hasAds() {
        // False for both a null list and an empty one.
        return (this.ads == null || this.ads.isEmpty()) ? false : true;
    }
}
