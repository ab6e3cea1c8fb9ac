/*
 * Adapts the Criteo banner SDK to the shared express-adapter flow. loadAd checks the placement,
 * builds a CriteoBannerAd, attaches the anonymous listener and, after any optional sync call,
 * starts the request. From then on the listener drives the flow. It reports success by wrapping
 * the ad in a CriteoBannerView and failure through notifyLoadFailed, and later passes display and
 * click callbacks to that view. The requestId field links the timing started in loadAd to the
 * stopTiming calls in the listener.
 */
package net.vallara.ads.adadapter.CriteoBannerAdapter;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.criteo.sync.sdk.h;
import com.criteo.sync.sdk.j;
import com.criteo.view.CriteoBannerAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.CriteoCommon;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class CriteoBannerAdapter extends AcbExpressAdapter {
    private static final String TAG = CriteoBannerAdapter.class.getSimpleName();
    private CriteoBannerAd bannerAd;
    private CriteoBannerView bannerView;
    private String requestId;

    public CriteoBannerAdapter(Context context, AcbPlacement acbPlacement) {
        super(context, acbPlacement);
    }

    /**
     * 检测Banner是否可以加载、展示广告。
     *
     * @return 如果返回true，则表明该Adapter可以对外提供广告请求的能力。
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean initSDK(Context context) {
        // Returns false below API 21 (Lollipop), so the adapter is not offered on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AcbLog.info(TAG, "Failed to init Criteo Interstitial SDK, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }


    public static void initializeSDK(Application application, Runnable runnable) {
        // Initialization is handed to CriteoCommon on the shared work handler, and isSdkReady
        // later reports its state.
        CriteoCommon.initSdk(application, runnable,
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().workHandler);
    }

    @Override
    protected final boolean isSdkReady() {
        return CriteoCommon.isInitialized();
    }

    @Override
    public final void configure() {
        placement.setCacheConfig(3600, 0, 5);
    }

    /**
     * This callback object is handed to every CriteoBannerAd built in loadAd. Methods c, g and h
     * only log, while b, d, e and f change adapter state.
     */
    private com.criteo.a_2.b listener = new com.criteo.a_2.b() {
        @Override
        public final void a() {
            AcbLog.info("CriteoSDK", "onAdRequest");
        }

        @Override
        public final void b() {
            AcbLog.info("CriteoSDK", "onAdFetched");
            // The new view is kept in bannerView because d and e reach it later, so those
            // callbacks rely on this one having run first. The list always holds exactly this one
            // view.
            AcbCacheStore.stopTiming(requestId);
            List mNativeAdViewList = new ArrayList<>();
            bannerView = new CriteoBannerView(placement, bannerAd);
            mNativeAdViewList.add(bannerView);
            notifyAdsLoaded(mNativeAdViewList);
        }

        @Override
        public final void c() {
            AcbLog.info("CriteoSDK", "onAdDisplayNoAd");
        }

        @Override
        public final void d() {
            AcbLog.info("CriteoSDK", "onAdDisplayed");
            // Display is reported to the view through performLoad, which calls notifyAdShown.
            bannerView.performLoad();
        }

        @Override
        public final void e() {
            AcbLog.info("CriteoSDK", "onAdClicked");
            // A click is passed on through notifyImpression, which calls notifyAdClicked on the
            // view.
            bannerView.notifyImpression();
        }

        @Override
        public final void f() {
            // A failure closes the timing for this request and reports a generic error that
            // carries no code from the SDK.
            AcbCacheStore.stopTiming(requestId);
            AcbLog.info("CriteoSDK", "onAdRequestFailed");
            notifyLoadFailed(AcbError.create(TAG, "Ad Request Failed"));
        }

        @Override
        public final void g() {
            AcbLog.info("CriteoSDK", "onAdRequestFiltered");
        }

        @Override
        public final void h() {
            AcbLog.info("CriteoSDK", "onAdClosed");
        }
    };

    @Override
    public final void loadAd() {
        // An empty placementIds array fails at once with error 15, and only the first id is used
        // below.
        if (placement.placementIds.length <= 0) {
            AcbLog.error(TAG, "onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // AcbUtils.canRequest gates the request for each vendor, and a refusal reports error 14.
        if (AcbUtils.canRequest(context, placement.vendor)) {
            bannerAd = new CriteoBannerAd(context);
            try {
                markLoadStarted();
                requestId = AcbCacheStore.startTiming("adapter_request_async", "vendor", "CRITEOBANNER");
                // The id is trimmed, parsed as an int and turned back into a string, so " 12345 "
                // becomes "12345" and "007" becomes "7". A non-numeric id throws into the catch,
                // which reports error 9 with the raw id.
                int placementId = Integer.parseInt(placement.placementIds[0].trim());
                bannerAd.c = context;
                bannerAd.b_3 = String.valueOf(placementId);
                bannerAd.a = listener;
                // Without a Criteo config the default "PublisherSDK" sync is started
                if (com.criteo.d.a_2.a != null) {
                    // When the config object exists, the sync runs only if its h flag is set and i
                    // is non-null, and i is copied into the sync config. In every other case with
                    // a config present, no sync starts.
                    if (com.criteo.d.a_2.a.h && com.criteo.d.a_2.a.i != null) {
                        j syncConfig = new j();
                        syncConfig.b = false;
                        syncConfig.a = com.criteo.d.a_2.a.i;
                        h.a(context, syncConfig);
                    }
                } else {
                    j syncConfig = new j();
                    syncConfig.b = false;
                    syncConfig.a = "PublisherSDK";
                    h.a(context, syncConfig);
                }
            } catch (Throwable e) {
                AcbCacheStore.stopTiming(requestId);
                notifyLoadFailed(AcbError.create(9, "Unexpected exception Plament Id Error:" + placement.placementIds[0]));
                return;
            }
            // This line is reached only when the setup above did not throw, since the catch
            // returns early.
            bannerAd.e();
        } else {
            notifyLoadFailed(AcbError.create(14));
        }
    }
}
