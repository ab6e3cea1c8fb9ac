/*
 * Loads a Google rewarded ad for a placement and reports the result through the adapter base
 * class. onLoad checks for a placement id, for consent on Huawei devices and for vendor
 * availability, failing early through notifyFailed. It then posts the request to the main handler.
 * The request carries the content URL, consent and content-rating extras, plus a test device in
 * debug mode. The shared listener field ends the timing event started for the request, then either
 * wraps rewardedAd in an AdmobRewardedVideoAd for notifyLoaded or reports the error code.
 */
package net.vallara.ads.adadapter.DfpRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.c.l;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.c;

import java.util.ArrayList;

import net.vallara.privacy.GdprSettings;
import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class DfpRewardedVideoAdapter extends AcbBannerAdapter {

    private static final String logTag = DfpRewardedVideoAdapter.class.getSimpleName();
    /**
     * Set in the posted runnable just before loading; the no-argument callback wraps this
     * instance.
     */
    private com.google.android.gms.ads.c.a_2 rewardedAd;
    /**
     * Id returned by AcbCacheStore.startEvent, ended by whichever callback fires.
     */
    private String requestId;
    private com.google.android.gms.ads.c.b listener = new com.google.android.gms.ads.c.b() {
        @Override
        public final void a() {
            AcbCacheStore.endEvent(requestId);
            AdmobRewardedVideoAd admobVideoAd = new AdmobRewardedVideoAd(placement, rewardedAd);
            ArrayList ads = new ArrayList<>();
            ads.add(admobVideoAd);
            notifyLoaded(ads);
        }

        @Override
        public final void a(int errorCode) {
            AcbCacheStore.endEvent(requestId);
            notifyFailed(AcbError.create(logTag, "Rewarded Ad Failed To Load : " + errorCode));
        }
    };

    /**
     * Touching the class literal forces the rewarded ad class to be resolved. If that class is
     * absent, an Error such as NoClassDefFoundError is thrown, forwarded through l.f().a and
     * turned into false. The context argument is unused.
     */
    public static boolean initSDK(Context unused) {
        try {
            com.google.android.gms.ads.c.a_2.class.getSimpleName();
            return true;
        } catch (Error ever) {
            try {
                l.f().a(ever);
            } catch (Throwable ignored) {
            }
            return false;
        }
    }

    public static void initializeSDK(Application application, Runnable r) {
        // Delegates to GoogleCommon with the shared init config; r is passed through unchanged.
        GoogleCommon.initSdk(application, r, AcbSdkConfig.AcbSdkConfigHolder.getInstance().initConfig);
    }

    public DfpRewardedVideoAdapter(Context context, AcbPlacement acbPlacement) {
        super(context, acbPlacement);
    }

    @Override
    public final void onLoad() {
        // Checks run in this order, and each failure stops the load: no placement id gives error
        // 15, no consent on a Huawei device gives a vendor-named error, and an unavailable vendor
        // gives error 14.
        if (placement.placementIds.length <= 0) {
            AcbLog.error("Dfp reward Adapter onLoad() must have plamentId");
            notifyFailed(AcbError.create(15));
            return;
        }
        if (!GdprSettings.getInstance().hasConsent() && GoogleCommon.isHuawei){
            notifyFailed(AcbError.create(placement.vendor.name, "GDPR NOT CONSENT HUWEI User can't onLoad "));
            return;
        }

        if (AcbUtils.isVendorAvailable(AcbContextHolder.getContext(), placement.vendor)) {
            // The request is built and started on the main handler, so onLoad returns before
            // loading begins.
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    c.a_2 builder = new c.a_2();
                    if (!TextUtils.isEmpty(placement.contentUrl)) {
                        builder.b(placement.contentUrl);
                    }
                    Bundle extraBundle = new Bundle();
                    if (!GdprSettings.getInstance().hasConsent()) {
                        // Without consent, the npa=1 extra asks for non-personalized ads.
                        extraBundle.putString("npa", "1");
                    }
                    // A rating of "unknow" sends no rating; any other value is passed as
                    // max_ad_content_rating.
                    if (!GdprSettings.getInstance().maxAdContentRating.equals("unknow")) {
                        extraBundle.putString("max_ad_content_rating",GdprSettings.getInstance().maxAdContentRating);
                    }
                    builder.a(AdMobAdapter.class, extraBundle);
                    // In debug mode the second id is added as a test device
                    if (AcbLog.isDebugEnabled() && placement.placementIds.length>1) {
                        builder.a(placement.placementIds[1]);
                    }
                    // A failure in beforeRequest is forwarded through l.f().a and swallowed, so
                    // the request still goes out.
                    try{
                        beforeRequest();
                    }catch (Throwable throwable){
                        try {
                            l.f().a(throwable);
                        } catch (Throwable ignored){
                        }
                    }
                    // requestId and rewardedAd are assigned before the load call, so the listener,
                    // which reads both fields, sees this request's values.
                    requestId = AcbCacheStore.startEvent("adapter_request_async", "vendor", "ADMOBREWARD");
                    rewardedAd = new com.google.android.gms.ads.c.a_2(context, placement.placementIds[0]);
                    // Starts loading the rewarded ad with the built request
                    rewardedAd.a.a(builder.a().a, listener);
                }
            });
        } else {
            notifyFailed(AcbError.create(14));
        }
    }

    @Override
    public void applyDefaultParams() {
        placement.setParams(1800, -1, -1);
    }

    @Override
    public boolean isSdkInitialized() {
        return GoogleCommon.isInitialized();
    }

    @Override
    public final void onCancel() {
        super.onCancel();
        AcbLog.debug(logTag, "Admob reward adapter cancelled");
    }
}
