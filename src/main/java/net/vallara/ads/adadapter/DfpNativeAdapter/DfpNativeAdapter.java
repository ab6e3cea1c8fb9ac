/*
 * Loads one Google native ad, of the app-install or content format as the placement's ad types
 * allow, through an AdLoader and reports it to the framework as an AdmobNativeAd. load() validates
 * the placement, builds native and video options, registers the format callbacks and a
 * DfpListener, then builds a request with consent, publisher id and debug test-device settings and
 * sends it. The load callbacks store the wrapped ad in nativeAd and clear the request's cache
 * entry. The static DfpListener reaches the adapter through a weak reference; it reports failures
 * and forwards impressions and leave-app clicks to that nativeAd.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig.AcbSdkConfigHolder;
import net.vallara.ads.common.utils.DataUtils;
import net.vallara.gdpr.GdprSettings;

public class DfpNativeAdapter extends AcbBannerAdapter {
    /**
     * Built in load() and held as a field while the request is running.
     */
    private AdLoader adLoader;
    /**
     * The last ad loaded; DfpListener's impression and click tracking go to whichever ad is held
     * here.
     */
    public AdmobNativeAd nativeAd;
    public String requestKey;
    /**
     * Read once from the placement extras at construction; defaults to true when the key is
     * absent.
     */
    private boolean videoStartMuted;

    /**
     * Static, holding the adapter through a weak reference, so the SDK's hold on this listener
     * does not keep the adapter alive; once the adapter is collected, the callbacks only log.
     */
    private static final class DfpListener extends AdListener {
        private WeakReference<DfpNativeAdapter> adapterRef;

        private DfpListener(DfpNativeAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public final void onAdClosed() {
            AcbLog.info("DfpNativeAdapter", "onAdClosed()");
        }

        @Override
        public final void onAdFailedToLoad(int i) {
            AcbCacheStore.remove("adapter_request");
            AcbLog.info("DfpNativeAdapter", "onAdFailedToLoad(), Dfp Native Ad Request Failed! error code = " + i);
            // The SDK error code is reported under the label Dfp Native, and this request's cache
            // entry is removed.
            if (this.adapterRef.get() != null) {
                AcbCacheStore.remove(this.adapterRef.get().requestKey);
                this.adapterRef.get().notifyError(AcbError.create("Dfp Native", i));
            }
        }

        @Override
        public final void onAdImpression() {
            if (this.adapterRef.get() != null) {
                this.adapterRef.get().nativeAd.trackImpression();
            }
        }

        @Override
        public final void onAdLeftApplication() {
            AcbLog.info("DfpNativeAdapter", "onAdLeftApplication(), The Ad Is Clicked.");
            // Leaving the app is counted as a click on the loaded ad.
            if (this.adapterRef.get() != null) {
                this.adapterRef.get().nativeAd.trackClick();
            }
        }

        @Override
        public final void onAdOpened() {
            AcbLog.info("DfpNativeAdapter", "onAdOpened()");
        }
    }

    public DfpNativeAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
        this.videoStartMuted = DataUtils.getBoolean(placement.extras, true, new String[]{"videoStartMuted"});
    }

    /**
     * Returns true when AdLoader resolves; an Error from loading the class is logged when possible
     * and yields false.
     */
    public static boolean initSDK(Context context) {
        boolean result = true;
        try {
            AdLoader.class.getSimpleName();
            return result;
        } catch (Error e) {
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable th) {
                return false;
            }
            return false;
        }
    }

    public static void initializeSDK(Application application, Runnable listener) {
        GoogleCommon.initSdk(application, listener, AcbSdkConfigHolder.get().handler);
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
        try {
            // An empty id array fails with error 15; index 0 is the ad unit and index 1 is read
            // only in debug builds.
            if (this.placement.placementIds.length <= 0) {
                AcbLog.error("DfpNativeAdapter", "onLoad must have plamentId");
                notifyError(AcbError.create(15));
            } else if (AcbUtils.isValid(this.context, this.placement.config)) {
                NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
                adOptions.c = false;
                adOptions.b = 2;
                adOptions.e = 1;
                VideoOptions.Builder videoOptions = new VideoOptions.Builder();
                videoOptions.a = this.videoStartMuted;
                adOptions.d = videoOptions.a();
                NativeAdOptions nativeAdOptions = adOptions.a();
                try {
                    AdLoader.Builder builder2 = new AdLoader.Builder(this.context, this.placement.placementIds[0]);
                    // Each format is registered only if the placement allows it; with both types
                    // both callbacks are set, and with neither, no format callback is registered.
                    if (this.placement.isAdType(1)) {
                        AcbLog.verbose("Dfp load categogy : app");
                        builder2.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                AcbLog.info("DfpNativeAdapter", "onAppInstallAdLoaded()");
                                // A null ad is reported as error 20, and the request's cache entry
                                // is left in place.
                                if (ad == null) {
                                    DfpNativeAdapter.this.notifyError(AcbError.create(20));
                                    return;
                                }
                                AcbCacheStore.remove(DfpNativeAdapter.this.requestKey);
                                // App-install ads go in the third constructor argument, content
                                // ads in the second.
                                DfpNativeAdapter.this.nativeAd = new AdmobNativeAd(DfpNativeAdapter.this.placement, null, ad);
                                List arrayList = new ArrayList();
                                arrayList.add(DfpNativeAdapter.this.nativeAd);
                                DfpNativeAdapter.this.notifyLoaded(arrayList);
                            }
                        });
                    }
                    if (this.placement.isAdType(2)) {
                        AcbLog.verbose("Dfp load categogy : link");
                        builder2.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public final void onContentAdLoaded(NativeContentAd ad) {
                                AcbLog.info("DfpNativeAdapter", "onContentAdLoaded()");
                                if (ad == null) {
                                    DfpNativeAdapter.this.notifyError(AcbError.create(20));
                                    return;
                                }
                                AcbCacheStore.remove(DfpNativeAdapter.this.requestKey);
                                DfpNativeAdapter.this.nativeAd = new AdmobNativeAd(DfpNativeAdapter.this.placement, ad, null);
                                List arrayList = new ArrayList();
                                arrayList.add(DfpNativeAdapter.this.nativeAd);
                                DfpNativeAdapter.this.notifyLoaded(arrayList);
                            }
                        });
                    }
                    this.adLoader = builder2.withAdListener(new DfpListener(this)).withNativeAdOptions(nativeAdOptions).a();
                } catch (NullPointerException e) {
                    notifyError(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    return;
                }
                PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
                // Request non-personalized ads when personalization isn't allowed
                if (!GdprSettings.get().isPersonalizedAllowed()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("npa", "1");
                    adRequest.a(AdMobAdapter.class, bundle);
                }
                if (!TextUtils.isEmpty(this.placement.ppid)) {
                    adRequest.b(this.placement.ppid);
                }
                // Register a test device in debug builds
                if (AcbLog.isDebug()) {
                    // A non-empty second placement id is used in place of the built-in device id.
                    if (this.placement.placementIds.length > 1 && !TextUtils.isEmpty(this.placement.placementIds[1])) {
                        adRequest.a(this.placement.placementIds[1]);
                    } else {
                        adRequest.a("B3EEABB8EE11C2BE770B684D95219ECB");
                    }
                }
                // The cache entry is opened just before sending, so the load callbacks can remove
                // it by requestKey.
                startRequest();
                this.requestKey = AcbCacheStore.start("adapter_request_async", "vendor", "DFPNATIVE");
                this.adLoader.a(adRequest.a().a);
            } else {
                // Error 14 when AcbUtils.isValid rejects the placement config.
                notifyError(AcbError.create(14));
            }
        } catch (Throwable e2) {
            notifyError(AcbError.create(9, e2.toString()));
        }
    }
}
