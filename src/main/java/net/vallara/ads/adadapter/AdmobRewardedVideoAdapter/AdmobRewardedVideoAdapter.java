/*
 * Loads one AdMob rewarded ad for a placement and reports it through the base adapter's
 * onLoadSuccess or onLoadFailed. load runs its checks first: placement ids, consent, and whether
 * the vendor may request. It then posts the work to the main handler, which builds an AdRequest
 * with consent and content-rating extras, opens a timing event and starts loading. The shared load
 * callback closes that event through requestId and wraps the rewardedAd field, so both fields must
 * be set before loading begins.
 */
package net.vallara.ads.adadapter.AdmobRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;

import net.vallara.gdpr.GdprSettings;
import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class AdmobRewardedVideoAdapter extends AcbBannerAdapter {
    private static final String TAG= AdmobRewardedVideoAdapter.class.getSimpleName();

    /**
     * Id of the AcbCacheStore event opened just before loading; both callbacks close it.
     */
    private String requestId;
    private RewardedAd rewardedAd;

    /**
     * One listener is reused for every load and reads the adapter's fields, so the success path
     * wraps whichever RewardedAd the latest load stored.
     */
    private RewardedAdLoadCallback rewardedAdListener = new RewardedAdLoadCallback() {
        @Override
        public final void onRewardedAdLoaded() {
            AcbCacheStore.endEvent(requestId);
            AdmobRewardedVideoAd admobAd = new AdmobRewardedVideoAd(placement, rewardedAd);
            ArrayList list = new ArrayList<>();
            list.add(admobAd);
            onLoadSuccess(list);
        }

        @Override
        public final void onRewardedAdFailedToLoad(int i) {
            AcbCacheStore.endEvent(requestId);
            // The SDK error code is carried only in the message text, e.g. code 3 becomes
            // "Rewarded Ad Failed To Load : 3".
            onLoadFailed(AcbError.create(TAG , "Rewarded Ad Failed To Load : " + i));

        }
    };

    public AdmobRewardedVideoAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    public static boolean initSDK(Context context) {
        // Touching the class checks that the Google Ads SDK is present
        try {
            RewardedAd.class.getSimpleName();
        } catch (Error error) {
            // Reporting is best effort: any Throwable from Crashlytics is swallowed so the method
            // still returns false.
            try {
                CrashlyticsCore.getInstance().logException(error);
            } catch (Throwable throwable) {
            }
            return false;
        }
        return true;
    }

    /**
     * Start-up is shared with the other Google adapters through GoogleCommon, and isSdkReady reads
     * the same GoogleCommon state.
     */
    public static void initializeSDK(Application application, Runnable callbackWhenInitializeFinish) {
       GoogleCommon.initSdk(application, callbackWhenInitializeFinish, AcbSdkConfig.AcbSdkConfigHolder.getInstance().initConfig);
    }


    @Override
    protected final boolean isSdkReady() {
        return  GoogleCommon.isInitialized();
    }

    @Override
    public final void configureTimeouts() {
        this.placement.applyDefaults(1800, -1, -1);
    }

    @Override
    public final void load() {
        // placementIds[0] is the ad unit used below, so an empty array fails at once with code 15.
        if (this.placement.placementIds.length <= 0) {
            AcbLog.error("Admob reward Adapter onLoad() must have plamentId");
            this.onLoadFailed(AcbError.create(15));
            return;
        }
        // Without consent, requests are refused outright when GoogleCommon's device flag is set;
        // otherwise missing consent only marks the request non-personalized below.
        if (!GdprSettings.getInstance().isConsentGranted() && GoogleCommon.isHuawei) {
            this.onLoadFailed(AcbError.create(this.placement.vendor.name, "GDPR NOT CONSENT HUWEI User can't onLoad "));
            return;
        }
        if (!AcbUtils.canRequest(AcbContextHolder.getContext(), this.placement.vendor)) {
            this.onLoadFailed(AcbError.create(14));
            return;
        }
        // Building and starting the request happen on the main handler, so load returns before any
        // SDK call; only the checks above fail synchronously.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                boolean hasRequestExtra = !TextUtils.isEmpty(AdmobRewardedVideoAdapter.this.placement.requestExtra);
                if (hasRequestExtra) {
                    builder.b(AdmobRewardedVideoAdapter.this.placement.requestExtra);
                }
                if (!AcbLog.isDebugEnabled() || AdmobRewardedVideoAdapter.this.placement.placementIds.length <= 1) {
                }
                else {
                    builder.a(AdmobRewardedVideoAdapter.this.placement.placementIds[1]);
                }
                Bundle bundle = new Bundle();
                if (!GdprSettings.getInstance().isConsentGranted()) {
                    // "npa" = "1" asks the Google SDK for non-personalized ads when consent is
                    // missing.
                    bundle.putString("npa", "1");
                }
                // "unknow" marks no rating; any other value, e.g. "G", is forwarded as
                // max_ad_content_rating.
                if (!GdprSettings.getInstance().maxAdContentRating.equals("unknow")) {
                    bundle.putString("max_ad_content_rating", GdprSettings.getInstance().maxAdContentRating);
                }
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                AdRequest request = builder.build();

                // onRequestStart and the new event id come before the ad is created, so neither
                // callback can fire before they are set.
                AdmobRewardedVideoAdapter.this.onRequestStart();
                AdmobRewardedVideoAdapter.this.requestId = AcbCacheStore.beginEvent("adapter_request_async", "vendor", "ADMOBREWARD");
                AdmobRewardedVideoAdapter.this.rewardedAd = new RewardedAd(AdmobRewardedVideoAdapter.this.context, AdmobRewardedVideoAdapter.this.placement.placementIds[0]);
                AdmobRewardedVideoAdapter.this.rewardedAd.a.a(request.a, AdmobRewardedVideoAdapter.this.rewardedAdListener);
            }
        });
    }

    @Override
    public final void cancelLoad() {
        super.cancelLoad();
        AcbLog.debug(TAG, "Admob reward adapter cancelled");
    }

}
