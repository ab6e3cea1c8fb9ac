/*
 * Adapts Google Mobile Ads PublisherAdView banners to the shared express-adapter flow. When the
 * public ads list is non-empty, loadAd hands off to its first entry. Otherwise it posts newRequest
 * to the main thread, which builds the view, attaches a listener, applies the consent, custom and
 * test-device options and starts the load. The listener posts success or failure back to the main
 * thread. On success it hands the view to a DfpBannerView and clears the field so destroy leaves
 * the view alone.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.c.l;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.consent.GdprSettings;
import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * DfpBanner Adapter类是Banner广告类的实现, 该类需要实现广告请求所需的各个回
 * 调方法实现。
 */
public class DfpBannerAdapter extends AcbExpressAdapter {
    private static final String TAG = DfpBannerAdapter.class.getSimpleName();
    /**
     * Holds the view only from newRequest until a load succeeds or destroy runs, since both set it
     * to null.
     */
    PublisherAdView publisherAdView;
    /**
     * Public and filled outside this class. When it is non-empty, loadAd uses its first entry
     * instead of a direct request, and destroy destroys every entry.
     */
    public List<AcbBannerAdapter> ads;
    String requestId;

    public DfpBannerAdapter(Context context, AcbPlacement mAcbPlacement) {
        super(context, mAcbPlacement);
        // Bidding setup runs for every instance at construction, before any load.
        GoogleCommon.setupBidding(context, mAcbPlacement, this);
    }

    private static boolean initialized = false;

    public static boolean initSDK(Context context) {
        // Below API 14 the adapter is unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AcbLog.log("Failed to Create Ad, The Android version wasn't supported! " +
                    "DFPBanner support version is " + Build.VERSION_CODES.ICE_CREAM_SANDWICH);
            return false;
        }

        // When initialized is true, Huawei devices on API 24 and up are refused.
        if (initialized && GoogleCommon.isHuawei && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }

        try {
            // Touching these classes throws NoClassDefFoundError when the ads library is missing,
            // which turns the check into a presence probe. The error goes to l.f().a, and any
            // failure there is swallowed so the method still returns false.
            PublisherAdView.class.getName();
            com.google.android.gms.ads.d.class.getName();
            return true;
        } catch (NoClassDefFoundError noClassDefFoundError) {
            try {
                l.f().a(noClassDefFoundError);
            } catch (Throwable ignored) {
            }
            return false;
        }
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        GoogleCommon.initSdk(application, runnable, AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler);
    }

    /**
     * These are public pass-throughs to the protected base notifications, for callers outside this
     * class.
     */
    public final void loadAds(List<AdItem> ads) {
        notifyAdsLoaded(ads);
    }

    public final void notifyFailed(AcbCallback acbCallback) {
        notifyLoadFailed(acbCallback);
    }

    @Override
    public boolean isSdkReady() {
        return GoogleCommon.isInitialized();
    }

    @Override
    public void configure() {
        placement.setCacheConfig(3600, 100, 5);
    }

    @Override
    public final void loadAd() {
        if (placement.placementIds.length <= 0) {
            AcbLog.error(DfpBannerAdapter.class.getName(), "" + this.getClass().getSimpleName()
                    + " Adapter" + " onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // 广告预处理
        if (hasAds()) {
            // Only the first pre-supplied adapter is loaded, and it reports to this adapter's
            // loadListener.
            if (ads.size() > 0) {
                AcbBannerAdapter adapter = ads.get(0);
                adapter.setLoadListener(loadListener);
                adapter.load();
            } else {
                notifyLoadFailed(AcbError.create(17));
            }
            return;
        }

        // 可用性检测
        if (!AcbUtils.canRequest(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // PublisherAdView is an Android View, so it is created and loaded on the main thread. Any
        // Throwable from newRequest becomes error 9 carrying its text.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    newRequest();
                } catch (Throwable e) {
                    notifyLoadFailed(AcbError.create(9, e.toString()));
                }
            }
        });
    }

    /**
     * 获取真正发送请求的实现代码
     */
    private void newRequest() {
        publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdUnitId(placement.placementIds[0]);
        // The ad size comes straight from the placement's width and height.
        publisherAdView.setAdSizes(new AdSize(placement.getAdSize().width, placement.getAdSize().height));
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(final int error) {
                super.onAdFailedToLoad(error);
                AcbCacheStore.stopTiming(requestId);
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failures are posted to the main thread like successes, and they carry
                        // the SDK error code.
                        notifyLoadFailed(AcbError.create("Dfp Banner", error));
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AcbCacheStore.stopTiming(requestId);
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // destroy clears the field, so a null here reports error 0 instead of an
                        // ad.
                        if (publisherAdView != null) {
                            List list = new ArrayList<>();
                            list.add(new DfpBannerView(placement, publisherAdView));
                            // The field is cleared before notifying so a later destroy does not
                            // tear down the view now owned by the DfpBannerView.
                            publisherAdView = null;
                            notifyAdsLoaded(list);
                        } else {
                            notifyLoadFailed(AcbError.create(0, "Already " +
                                    "cancelled, PublisherAdView is null"));
                        }
                    }
                });
            }
        });

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        // Without consent the request carries npa=1, the Google Mobile Ads extra for
        // non-personalized ads.
        if (!GdprSettings.getInstance().isConsentGranted()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        if (!TextUtils.isEmpty(placement.requestParameter)) {
            // A non-empty requestParameter is handed to the builder unchanged.
            adRequestBuilder.b(placement.requestParameter);
        }

        // 测试设备号
        if (AcbLog.isDebugging() && placement.placementIds.length > 1) {
            String deviceId = placement.placementIds[1];
            if (!TextUtils.isEmpty(deviceId)) {
                adRequestBuilder.a("B3EEABB8EE11C2BE770B684D95219ECB").a(deviceId);
            }
        }

        markLoadStarted(); // 调用即表示开始启动加载流程。
        // Load start and timing are recorded just before loadAd. A throw while building the
        // request therefore reports error 9 with no timing left open.
        requestId = AcbCacheStore.startTiming("adapter_request_async", "vendor", "DFPBANNER");
        publisherAdView.loadAd(adRequestBuilder.a());
    }

    @Override
    public final void destroy() {
        // Pre-supplied adapters are destroyed at once. The view teardown is posted to the main
        // thread, so super.destroy runs before it.
        for (int i = 0; ads != null && i < ads.size(); i++) {
            ads.get(i).destroy();
        }
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publisherAdView != null) {
                    publisherAdView.a.a();
                    publisherAdView.setAdListener(null);
                    publisherAdView = null;
                }
            }
        });
        super.destroy();
    }

    /**
     * Returns true only for a non-null, non-empty list.
     */
    public final boolean hasAds() {
        return null != ads && !ads.isEmpty();
    }

}
