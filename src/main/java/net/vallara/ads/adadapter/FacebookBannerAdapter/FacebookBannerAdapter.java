/*
 * Loads Facebook banner ads for a placement, either directly by placement id or from a bid won
 * earlier through startBid. startBid requests a bid, reports the outcome to the bid listener and
 * keeps the FBAdBidResponse until one of three things happens: onLoad uses it, destroy drops it,
 * or an expiry timer reports it lost. onLoad builds an AdView in one of two sizes and hands the
 * load result to adListener. On success adListener wraps the view in a FacebookBannerAd and clears
 * bannerView, so the item becomes the view's owner. One bidTimer field is shared between the bid
 * timeout and the expiry of an unused bid.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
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

public class FacebookBannerAdapter extends AcbBannerAdapter implements BiddingAdapter {

    /**
     * Holds the view only while a load is pending. It is cleared on success so that destroy cannot
     * destroy a view the ad item now owns.
     */
    private AdView bannerView = null;
    /**
     * Captured in onLoad so that onAdLoaded prices the item by the same mode the load used.
     */
    private boolean useBid = false;

    public FacebookBannerAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }


    /**
     * Returns false below ICE_CREAM_SANDWICH_MR1 and true otherwise.
     */
    public static boolean initSDK(Context pcontext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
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
        placement.setLoadDefaults(20, -1, -1);
    }

    @Override
    public void onLoad() {
        // The checks fail in a fixed order: a missing placement id gives error 15, missing
        // permissions give 14, and an unsupported size gives 16. No view is created before all
        // three pass.
        if (placement.placementIds.length <= 0) {
            AcbLog.error("FacebookBanner Adapter onLoad() must have PlacementId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        if (!AcbUtils.hasPermissions(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }
        AdSize adSize;

        AcbPlacement.Size requestSize = placement.getSize();
        // Only two sizes map: a 320x50 request becomes BANNER_HEIGHT_50. Any other size, such as
        // 728x90, fails with error 16.
        if (requestSize.width == 300 && requestSize.height == 250) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else if (requestSize.width == 320 && requestSize.height == 50) {
            adSize = AdSize.BANNER_HEIGHT_50;
        } else {
            notifyLoadFailed(AcbError.create(16));
            return;
        }

        try {
            useBid = placement.bidEnabled;
            // If bidding is enabled but no stored response exists, the load fails before a view is
            // built.
            if (useBid && bidResponse == null) {
                notifyLoadFailed(AcbError.create("FacebookBidBanner", "facebook bid response is null"));
                return;
            }
            // A bid load uses the placement id from the bid response; a direct load uses the first
            // configured id.
            bannerView = new AdView(context, useBid ? bidResponse.getPlacementId() : placement.placementIds[0], adSize);
            bannerView.setAdListener(adListener);

            // The key marks the pending request, and onError or onAdLoaded ends it.
            markLoadStart();
            // The key marks the pending request, and onError or onAdLoaded removes it.
            requestKey = AcbCacheStore.begin("adapter_request_async", "vendor", "FACEBOOKBIDBANNER");
            // The second placement id, when present, is registered as a test device in debug mode
            if (AcbLog.isDebug() && placement.placementIds.length > 1 && !TextUtils.isEmpty(placement.placementIds[1])) {
                AdSettings.addTestDevice(placement.placementIds[1]);
            }
            if (useBid) {
                if (bidResponse == null) {
                    notifyLoadFailed(AcbError.create("FacebookBidBanner", "facebook bid response is null"));
                } else {
                    // The price is saved before the response is cleared because onAdLoaded reads
                    // bidPrice. Clearing the response also keeps destroy from reporting a loss for
                    // a bid already marked won, and makes getBidPrice return -1.
                    bidPrice = bidResponse.getPrice();
                    bidResponse.notifyWin();
                    bannerView.loadAdFromBid(bidResponse.getPayload());
                    bidResponse = null;
                }
            } else {
                bannerView.loadAd();
            }
        } catch (Throwable e) {
            // Any throwable, including one from the AdView constructor, is reported as error 9
            // with its stack trace.
            notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }

    /**
     * Only a view whose load is still pending is destroyed here. A stored bid that was never used
     * is reported as lost.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView.setAdListener(null);
            bannerView = null;
        }
        if (bidResponse != null) {
            bidResponse.notifyLoss();
            bidResponse = null;
        }
    }


    private String requestKey;

    /**
     * Handles only the load outcome. Once FacebookBannerAd is created, its own listener replaces
     * this one on the view.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            AcbCacheStore.end(requestKey);
            AcbLog.debug(FacebookBannerAdapter.class.getName(), "adLoader onFailure : " + adError.getErrorMessage());
            notifyLoadFailed(AcbError.create("Facebook Banner", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AcbCacheStore.end(requestKey);
            // bannerView is null if destroy ran before this callback arrived.
            if (bannerView == null || ad == null) {
                AcbLog.info("FacebookBannerAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                AcbError error = AcbError.create(20);
                notifyLoadFailed(error);
            } else {
                AcbLog.info("FacebookBannerAdapter", "onAdLoaded(), Load Success, Facebook!");

                AdItem adItem = new FacebookBannerAd(placement, bannerView);
                if (useBid) {
                    adItem.price = (float) bidPrice;
                }
                List<AdItem> nativeAds = new ArrayList<>();
                nativeAds.add(adItem);

                // Cleared before notifying, so the adapter no longer holds the view it handed to
                // the item.
                bannerView = null;
                notifyLoadSuccess(nativeAds);
            }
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
        final String appId = RemoteConfig.getString("", new String[]{"adAdapter", "facebookbanner", "appid"});
        if (TextUtils.isEmpty(appId) || placement.placementIds.length <= 0) {
            resultDispatcher.notifyBidFailure(this, AcbError.create(15));
            return;
        }
        FBAdBidFormat adSize;
        AcbPlacement.Size requestSize = placement.getSize();
        // Uses the same two-size mapping as onLoad, expressed as bid formats.
        if (requestSize.width == 300 && requestSize.height == 250) {
            adSize = FBAdBidFormat.BANNER_HEIGHT_250;
        } else if (requestSize.width == 320 && requestSize.height == 50) {
            adSize = FBAdBidFormat.BANNER_HEIGHT_50;
        } else {
            resultDispatcher.notifyBidFailure(this, AcbError.create(16));
            return;
        }

        // Cancels any earlier timer so that a stale timeout or expiry cannot fire for this new
        // bid.
        if (bidTimer != null) {
            bidTimer.cancel();
        }
        bidTimer = new AcbTimer();
        // Fails the bid with error 19 if no response arrives within getBidTimeout; the response
        // callback cancels this timer.
        bidTimer.schedule(new Runnable() {
            @Override
            public void run() {
                resultDispatcher.notifyBidFailure(FacebookBannerAdapter.this, AcbError.create(19));
            }
        }, getBidTimeout());


        FBAdBidRequest adBidRequest = new FBAdBidRequest(context, appId, placement.placementIds[0], adSize);
        // The Handler is bound to the calling thread's Looper; the expiry timer posts its work
        // through it.
        final Handler h = new Handler();
        adBidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(FBAdBidResponse bidResponse) {
                if (bidTimer != null) {
                    bidTimer.cancel();
                    bidTimer = null;
                }
                if (bidResponse.isSuccess()) {
                    FacebookBannerAdapter.this.bidResponse = bidResponse;
                    resultDispatcher.notifyBidSuccess(FacebookBannerAdapter.this, FacebookBannerAdapter.this.bidResponse.getPrice());
                    // Report the bid as lost if it is not used before it expires
                    bidTimer = new AcbTimer();
                    bidTimer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (FacebookBannerAdapter.this.bidResponse != null) {
                                FacebookBannerAdapter.this.bidResponse.notifyLoss();
                                FacebookBannerAdapter.this.bidResponse = null;
                            }
                        }
                    }, h, RemoteConfig.getInt(1800000, new String[]{"adAdapter", "facebookbidbanner", "bidresponseexpiretime"}));
                } else {
                    resultDispatcher.notifyBidFailure(FacebookBannerAdapter.this, AcbError.create(placement.vendor.name, "bid Fail"));
                }
            }
        });
    }

    private double bidPrice;

    @Override
    public double getBidPrice() {
        // Returns -1 when no bid is stored, for example after onLoad has used it or it has
        // expired.
        return bidResponse == null ? -1 : bidResponse.getPrice();
    }
}
