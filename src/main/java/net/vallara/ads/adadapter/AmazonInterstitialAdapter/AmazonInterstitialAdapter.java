/*
 * Loads an interstitial through Amazon header bidding and passes the resulting bid to a mediation
 * SDK, either MoPub or Google's Publisher (DFP) interstitial, then wraps the loaded ad for the
 * framework. onLoad checks the placement ids and the biddingIds setting, then on the config
 * handler asks DTBAdLoader for a bid on the first id. The bid's success callback feeds the MoPub
 * keywords or the Publisher request builder into a load on the second id. Each network call is
 * bracketed by AcbCacheStore start and success or failure calls through its own request id field.
 * The MoPub and DFP fields are cleared once their ad is handed to MoPubInterstitialAd or
 * DfpInterstitialAd, while onCancel stops or destroys whatever is still held.
 */
package net.vallara.ads.adadapter.AmazonInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.AmazonCommon;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.common.utils.DataUtils;

public class AmazonInterstitialAdapter extends AcbInterstitialAdapter {
    /**
     * Fully qualified names of the MoPub and Amazon classes that the load path below builds on.
     */
    private static final String[] requiredClassNames = {
            "com.mopub.mobileads.MoPubInterstitial",
            "com.mopub.volley.RequestQueue",
            "com.amazon.device.ads.DTBAdLoader",
            "com.amazon.device.ads.AdRegistration"
    };

    /**
     * Kept as a field rather than a local so onCancel can stop an Amazon bid still in progress; it
     * is assigned inside the handler runnable, not directly in onLoad.
     */
    DTBAdLoader dtbAdLoader;
    /**
     * Holds the MoPub interstitial only while its load is pending: onCancel destroys it if still
     * set, and the load callback nulls it before wrapping the ad, so a later cancel cannot destroy
     * an ad that now belongs to MoPubInterstitialAd.
     */
    MoPubInterstitial mopubInterstitial;
    /**
     * Publisher interstitial under load; set to null with its listener removed once the loaded ad
     * is wrapped in DfpInterstitialAd.
     */
    PublisherInterstitialAd dfpInterstitial;

    /**
     * AcbCacheStore request ids, one per network call, each returned by startRequest and passed
     * back to onRequestSuccess or onRequestFailure when that call's callback fires.
     */
    String mopubRequestId;
    String dfpRequestId;
    String dtbRequestId;

    /**
     * Set when the placement params carry a non-empty biddingIds value; without it onLoad fails
     * with error 17 before any request is made.
     */
    private boolean hasBiddingIds = false;


    public AmazonInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    /**
     * Starts the shared Amazon SDK setup with the app id from the global config, passing
     * initFinishedCallback through to AmazonCommon.
     */
    public static void initializeSDK(Application application, Runnable initFinishedCallback) {
        AmazonCommon.initSdk(application, initFinishedCallback, AcbSdkConfig.AcbSdkConfigHolder.getInstance().amazonAppId);
    }

    /**
     * True on API 16 (Jelly Bean) and above, false with an error log below it; e.g. SDK_INT 15
     * gives false.
     */
    public static boolean initSDK(Context context) {
        boolean flag = true;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Amazonmopub Interstitial support version is " + Build.VERSION_CODES.JELLY_BEAN);
            flag = false;
        }
        return flag;
    }

    @Override
    protected boolean isSdkInitialized() {
        // Reads the same AmazonCommon state that initializeSDK sets up.
        return AmazonCommon.isInitialized();
    }

    @Override
    public void configurePlacement() {
        placement.setLoadConfig(3500, 4, 1);
    }

    @Override
    public void onLoad() {
        // Needs at least two placement ids: index 0 is the Amazon slot used for the bid and index
        // 1 the MoPub or DFP unit id; e.g. ["slot"] alone fails here with error 15.
        if (placement.placementIds.length <= 1) {
            AcbLog.error("AmazonInterstitial Adapter onLoad() must have SlotId and Mediation UnitId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // The empty default means a missing key and an empty value both leave hasBiddingIds false.
        String biddingId = DataUtils.getString(placement.params, "", "biddingIds");
        if (!TextUtils.isEmpty(biddingId)) {
            hasBiddingIds = true;
        }

        if (hasBiddingIds) {
            // When shouldSkipRequest says to skip this vendor, no request starts and the load
            // fails with error 14.
            if (!AcbUtils.shouldSkipRequest(context, placement.vendor)) {
                // All SDK objects are created and loaded on the config handler rather than on the
                // caller's thread; onCancel posts its cleanup to the same handler.
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dtbAdLoader = new DTBAdRequest();
                        DTBAdSize.DTBInterstitialAdSize interstitialAdSize = new DTBAdSize.DTBInterstitialAdSize(placement.placementIds[0]);
                        dtbAdLoader.setSizes(interstitialAdSize);
                        // The request id is taken before loadAd so both callbacks below can close
                        // it.
                        dtbRequestId = AcbCacheStore.startRequest("adapter_request_async",
                                "vendor", "AMAZONINTERSTITIAL");
                        dtbAdLoader.loadAd(new DTBAdCallback() {
                            @Override
                            public void onFailure(AdError adError) {
                                AcbCacheStore.onRequestFailure(dtbRequestId);

                                // Falls back to "Unknown error" when the SDK passes no AdError, so
                                // a null argument still yields a failure message.
                                String message = "Unknown error";
                                if (adError != null) {
                                    message = adError.getMessage();
                                }
                                AcbLog.debug("AmazonInterstitialAdapter", "onFailure(), Load failed, DTBAd! " + message);
                                notifyLoadFailed(AcbError.create("Amazon Interstitial", message));
                            }

                            @Override
                            public void onSuccess(final DTBAdResponse dtbAdResponse) {
                                AcbCacheStore.onRequestSuccess(dtbRequestId);

                                // The mediation path is chosen by the exact, case-sensitive
                                // paramMap value: "MOPUB" runs MoPub, "DFP" runs the Publisher ad,
                                // and any other value, including null, fails with error 17.
                                if ("MOPUB".equals(placement.paramMap.get("biddingIds"))) {
                                    mopubInterstitial = new MoPubInterstitial(context, placement.placementIds[1]);
                                    // The keywords from the Amazon response carry the bid into the
                                    // MoPub request.
                                    mopubInterstitial.setKeywords(dtbAdResponse.getMoPubKeywords());
                                    mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                                            AcbCacheStore.onRequestSuccess(mopubRequestId);

                                            if (AcbLog.isDebugging()) {
                                                AcbLog.debug("AmazonInterstitialAdapter", "onInterstitialLoaded(), ad = " + interstitial);
                                            }

                                            // A null interstitial on the success callback is
                                            // treated as a failed load with error 20.
                                            if (interstitial == null) {
                                                AcbLog.debug("AmazonInterstitialAdapter",
                                                        "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                                                notifyLoadFailed(AcbError.create(20));
                                            } else {
                                                AcbLog.debug("AmazonInterstitialAdapter", "onInterstitialLoaded(), Load Success, MoPub!");
                                                mopubInterstitial = null;
                                                MoPubInterstitialAd moPubInterstitialAd = new MoPubInterstitialAd(placement, interstitial);
                                                List<AcbInterstitialViewBase> adList = new ArrayList<>();
                                                adList.add(moPubInterstitialAd);
                                                notifyAdsLoaded(adList);
                                            }
                                        }

                                        @Override
                                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                                            AcbCacheStore.onRequestFailure(mopubRequestId);

                                            String errorMsg = "Unknown error";
                                            if (errorCode != null) {
                                                errorMsg = errorCode.toString();
                                            }
                                            AcbLog.debug("AmazonInterstitialAdapter", "onInterstitialFailed(), Load failed, MoPub! " + errorMsg);
                                            // The MoPub error code's text is appended after
                                            // "MopubSdk Load Fail : ", with "Unknown error" when
                                            // the code is null.
                                            notifyLoadFailed(AcbError.create("Amazon mopub Interstitial", "MopubSdk Load Fail : " + errorMsg));
                                        }

                                        // Show, click and dismiss are ignored during loading;
                                        // MoPubInterstitialAd installs its own listener before it
                                        // shows the ad.
                                        @Override
                                        public void onInterstitialShown(MoPubInterstitial interstitial) {

                                        }

                                        @Override
                                        public void onInterstitialClicked(MoPubInterstitial interstitial) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                                        }
                                    });
                                    // prepareLoad runs after the listener is set and before the
                                    // MoPub request is counted and started.
                                    prepareLoad();
                                    // The request id is assigned before load() so the listener
                                    // above finds it set when a callback arrives.
                                    mopubRequestId = AcbCacheStore.startRequest("adapter_request_async",
                                            "vendor", "AMAZONMOPUBINTERSTITIAL");
                                    mopubInterstitial.load();
                                } else if ("DFP".equals(placement.paramMap.get("biddingIds"))) {
                                    dfpInterstitial = new PublisherInterstitialAd(context);
                                    dfpInterstitial.setAdUnitId(placement.placementIds[1]);
                                    // DTBAdUtil builds the Publisher request from the Amazon
                                    // response, so the bid travels with the DFP ad request.
                                    PublisherAdRequest adRequest = DTBAdUtil.INSTANCE
                                            .createPublisherAdRequestBuilder(dtbAdResponse)
                                            .build();
                                    dfpInterstitial.setAdListener(new AdListener() {

                                        @Override // listener will be called when ad is loaded successfully
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            AcbCacheStore.onRequestSuccess(dfpRequestId);

                                            // The DFP callback is re-posted to the config handler,
                                            // so wrapping and notifying run on the same thread as
                                            // the rest of the load.
                                            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If the field is null when the runnable runs, the
                                                    // load is reported as failed with code 0 instead of
                                                    // wrapping a missing ad.
                                                    if (dfpInterstitial != null) {
                                                        List<AcbInterstitialViewBase> adList
                                                                = new ArrayList<>();
                                                        AcbInterstitialViewBase dfpInterstitialAd
                                                                = new DfpInterstitialAd(placement, dfpInterstitial);
                                                        adList.add(dfpInterstitialAd);
                                                        // The load listener is detached and the field
                                                        // cleared so this adapter stops receiving events for
                                                        // the ad; DfpInterstitialAd sets its own listener
                                                        // when it shows.
                                                        dfpInterstitial.setAdListener(null);
                                                        dfpInterstitial = null;
                                                        notifyAdsLoaded(adList);
                                                    } else {
                                                        notifyLoadFailed(AcbError.create(0, "publisherInterstitialAd is null"));
                                                    }
                                                }
                                            });
                                        }

                                        @Override // listener will be called when ad loaded failed
                                        public void onAdFailedToLoad(final int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                            AcbCacheStore.onRequestFailure(dfpRequestId);

                                            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The raw DFP error code is reported with the vendor
                                                    // name, posted to the handler like the success path.
                                                    notifyLoadFailed(AcbError.create(placement.vendor.name, errorCode));
                                                }
                                            });
                                        }
                                    });

                                    // As on the MoPub path, the id is set before loadAd starts the
                                    // request.
                                    dfpRequestId = AcbCacheStore.startRequest("adapter_request_async",
                                            "vendor", "AMAZONDFPINTERSTITIAL");
                                    dfpInterstitial.loadAd(adRequest);
                                } else {
                                    // 如果 biddingId 配置错误
                                    notifyLoadFailed(AcbError.create(17));
                                }
                            }
                        });
                    }
                });

            } else {
                notifyLoadFailed(AcbError.create(14));
            }

        } else {
            // Reached when biddingIds is missing or empty, giving the same error 17 as an unknown
            // biddingIds value.
            notifyLoadFailed(AcbError.create(17));
        }

        // Logged right after the request is posted, not when it starts, and also on the skip and
        // missing-bidding paths, since only the placement id check returns early.
        if (AcbLog.isDebugging()) {
            AcbLog.debug("AmazonInterstitialAdapter", "Start to load DTB info");
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();

        // Cleanup runs on the same handler thread that creates and loads the SDK objects.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                // Stops a pending Amazon bid and destroys a MoPub interstitial still loading; the
                // fields are nulled so a repeated cancel does nothing.
                if (dtbAdLoader != null) {
                    dtbAdLoader.stop();
                    dtbAdLoader = null;
                }
                if (mopubInterstitial != null) {
                    mopubInterstitial.destroy();
                    mopubInterstitial = null;
                }
            }
        });

    }
}
