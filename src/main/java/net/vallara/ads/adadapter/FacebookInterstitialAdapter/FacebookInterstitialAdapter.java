/*
 * Loads Facebook interstitial ads for a placement, either directly by placement id or from a bid
 * won earlier through startBid. startBid requests an interstitial bid, reports the outcome to the
 * bid listener and keeps the response until one of three things happens: onLoad uses it, destroy
 * drops it, or an expiry timer reports it lost. onLoad creates an InterstitialAd and listens
 * through adListener. On success adListener wraps the ad in a FacebookInterstitialAd and clears
 * the field, so the item owns it. One bidTimer field is shared between the bid timeout and the
 * expiry of an unused bid.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.BidListener;
import net.vallara.ads.base.BidListenerHolder;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.timer.AcbTimer;
import net.vallara.ads.common.utils.AcbLog;

public class FacebookInterstitialAdapter extends AcbInterstitialAdapter implements BiddingAdapter {

    /**
     * Holds the ad only while a load is pending; it is cleared once the ad is handed to the item.
     */
    private InterstitialAd interstitialAd;


    public FacebookInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    /**
     * Returns false below ICE_CREAM_SANDWICH_MR1 and true otherwise.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.info("FacebookInterstitialAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    /**
     * Forwards bid success and failure to whatever listener setBidListener last installed.
     */
    private BidListenerHolder resultDispatcher = new BidListenerHolder();

    @Override
    public void setBidListener(BidListener resultListener) {
        resultDispatcher.setListener(resultListener);
    }

    @Override
    public void applyDefaultConfig() {
        placement.setLoadDefaults(60 * 60, 100, 5);
    }

    @Override
    public void onLoad() {
        // A missing placement id gives error 15 and missing permissions give 14, both before any
        // ad is created.
        if (placement.placementIds.length <= 0) {
            AcbLog.error("Facebook Interstitial Adapter onLoad() must have plamentId");
            AcbError acbError = AcbError.create(15);
            notifyLoadFailed(acbError);
            return;
        }

        if (!AcbUtils.hasPermissions(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        try {
            useBid = placement.bidEnabled;
            // The bid response's placement id is used only when bidding is enabled and a response
            // is stored; otherwise the first configured id is used.
            interstitialAd = new InterstitialAd(context, useBid && bidResponse != null ? bidResponse.getPlacementId() : placement.placementIds[0]);
            interstitialAd.setAdListener(adListener);
            markLoadStart();
            // The key marks the pending request, and onError or onAdLoaded ends it.
            requestKey = AcbCacheStore.begin("adapter_request_async", "vendor", "FACEBOOKINTERSTITIAL");
            if (useBid) {
                if (bidResponse == null) {
                    // With bidding enabled but no stored response, the ad was already built with
                    // the first id, yet the load is reported as failed without any request.
                    notifyLoadFailed(AcbError.create("FacebookBidInterstitial", "facebook bid response is null"));
                } else {
                    // The price is saved before the response is cleared because onAdLoaded reads
                    // bidPrice. Clearing the response also makes getBidPrice return -1.
                    bidPrice = bidResponse.getPrice();
                    bidResponse.notifyWin();
                    interstitialAd.loadAdFromBid(bidResponse.getPayload());
                    bidResponse = null;
                }
            } else {
                // A direct load requests the ad with CacheFlag.ALL.
                interstitialAd.loadAd(CacheFlag.ALL);
            }
        } catch (Throwable e) {
            // Any throwable, including one from the constructor, is reported as error 9 with its
            // stack trace.
            notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bidResponse != null) {
            // A stored bid that was never used is reported as lost.
            bidResponse.notifyLoss();
            bidResponse = null;
        }
    }

    private String requestKey;


    /**
     * Handles only the load outcome. FacebookInterstitialAd installs its own listener, which
     * replaces this one.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {

            AcbCacheStore.end(requestKey);
            notifyLoadFailed(AcbError.create("Facebook Interstitial", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AcbCacheStore.end(requestKey);
            if (AcbLog.isDebug()) {
                AcbLog.info("FacebookInterstitialAdapter", "onAdLoaded(), ad = " + ad);
            }

            // interstitialAd is null here if the ad was already handed over by an earlier success.
            if (ad == null || interstitialAd == null) {
                AcbLog.info("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                AcbError error = AcbError.create(20);
                notifyLoadFailed(error);
                return;
            }
            AcbLog.info("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");

            AdItem adItem = new FacebookInterstitialAd(placement, interstitialAd);
            if (useBid) {
                adItem.price = (float) bidPrice;
            }
            List<AdItem> ads = new ArrayList<>();
            ads.add(adItem);
            // Cleared so that the adapter no longer refers to the ad it handed to the item.
            interstitialAd = null;
            notifyLoadSuccess(ads);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };


    /**
     * The last successful bid, kept until a load uses it, it expires, or destroy drops it.
     */
    private FBAdBidResponse bidResponse;

    @Override
    public void startBid() {
        markBidStart();
        // The app id comes from remote config with an empty default. An empty id fails the bid
        // with error 15.
        final String appId = RemoteConfig.getString("", new String[]{"adAdapter", "facebookinterstitial", "appid"});
        if (TextUtils.isEmpty(appId) || placement.placementIds.length <= 0) {
            resultDispatcher.notifyBidFailure(this, AcbError.create(15));
            return;
        }
        // Cancels any earlier timer so that a stale timeout or expiry cannot fire for this new
        // bid.
        if (bidTimer != null) {
            bidTimer.cancel();
        }
        bidTimer = new AcbTimer();
        // The Handler is bound to the calling thread's Looper; the expiry timer later posts
        // through it.
        final Handler h = new Handler();
        // Fails the bid with error 19 if no response arrives within getBidTimeout; the response
        // callback cancels this timer.
        bidTimer.schedule(new Runnable() {
            @Override
            public void run() {
                resultDispatcher.notifyBidFailure(FacebookInterstitialAdapter.this, AcbError.create(19));
            }
        }, getBidTimeout());
        // Interstitials bid with a single format, whatever size the placement reports.
        FBAdBidRequest adBidRequest = new FBAdBidRequest(context, appId, placement.placementIds[0], FBAdBidFormat.INTERSTITIAL);
        adBidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(FBAdBidResponse bidResponse) {
                if (bidTimer != null) {
                    bidTimer.cancel();
                    bidTimer = null;
                }

                if (bidResponse.isSuccess()) {
                    FacebookInterstitialAdapter.this.bidResponse = bidResponse;
                    resultDispatcher.notifyBidSuccess(FacebookInterstitialAdapter.this, FacebookInterstitialAdapter.this.bidResponse.getPrice());
                    // Report the bid as lost if it is not used before it expires
                    bidTimer = new AcbTimer();
                    bidTimer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (FacebookInterstitialAdapter.this.bidResponse != null) {
                                FacebookInterstitialAdapter.this.bidResponse.notifyLoss();
                                FacebookInterstitialAdapter.this.bidResponse = null;
                            }
                        }
                    }, h, RemoteConfig.getInt(1800000, new String[]{"adAdapter", "facebookbidinterstitial", "bidresponseexpiretime"}));
                } else {
                    resultDispatcher.notifyBidFailure(FacebookInterstitialAdapter.this, AcbError.create(placement.vendor.name, "bid Fail"));
                }
            }
        });
    }

    /**
     * Captured in onLoad so that onAdLoaded prices the item by the same mode the load used.
     */
    private boolean useBid;
    private double bidPrice;

    @Override
    public double getBidPrice() {
        // Returns -1 when no bid is stored, for example after onLoad has used it or it has
        // expired.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }
}
