/*
 * Runs a bid-then-load cycle for one interstitial placement. startBid() arms a timeout timer and
 * asks a freshly built InterstitialView for a bid. A successful bid stores the returned view,
 * reports its price and replaces the timeout with an expiry timer that reports a loss and releases
 * the view if no load has begun. onLoad() needs that stored view: it records the price, switches
 * the view to the load listener and preloads it, and onAdLoaded wraps the view in an
 * AdcaffeInterstitialAd. The fields interstitialView, loadStarted, price and the inherited
 * bidTimer are shared across these steps, and they are changed from runnables posted to the main
 * handler.
 */
package net.vallara.ads.adadapter.AdcaffeInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdContent;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.interstitial.InterstitialView;

import java.util.ArrayList;

import net.vallara.ads.adadapter.AdcaffeCommon;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.BidListener;
import net.vallara.ads.base.BidListenerHolder;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.timer.AcbTimer;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class AdcaffeInterstitialAdapter extends AcbInterstitialAdapter implements BiddingAdapter {

    /**
     * Set only by a successful bid and cleared at the start of every bid and when a bid expires,
     * so non-null means a usable bid is held.
     */
    private InterstitialView interstitialView;

    /**
     * Once true, the expiry timer and destroy() no longer report a loss or release the view.
     */
    private boolean loadStarted = false;

    /**
     * Captured in onLoad() from the view, then copied into the loaded ad narrowed to float.
     */
    private double price;

    public AdcaffeInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    private BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onSuccess(final AdContent adContent) {

            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The content is assumed to be an InterstitialView; any other AdContent would
                    // throw ClassCastException inside this runnable.
                    interstitialView = (InterstitialView) adContent;

                    adapterListener.notifyBidSuccess(AdcaffeInterstitialAdapter.this, interstitialView.getPrice());

                    // Cancelling the bid-timeout timer here stops it from reporting error 19 after
                    // the bid has already succeeded.
                    if (bidTimer != null) {

                        bidTimer.cancel();
                        bidTimer = null;
                    }

                    // Once the bid response expires without a load, report the loss and release the view
                    bidTimer = new AcbTimer();
                    // The delay comes from remote config at
                    // adAdapter/adcaffeinterstitial/bidresponseexpiretime, with 1800000 used when
                    // that key is unset.
                    bidTimer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialView != null && !loadStarted) {
                                if (winnerPlacement != null) {
                                    // With a known winner, its first placement id and cpm go into
                                    // the loss notice; otherwise an empty id and 0.0 are sent.
                                    AcbLog.debug("AdcaffeInterstitialAdapter", "placement name = " + winnerPlacement.vendor.name + " placement id  = " + winnerPlacement.placementIds[0] + " ecpm = " + winnerPlacement.cpm);
                                    interstitialView.notifyLoss(getBidInfo().bidId, winnerPlacement.placementIds[0], winnerPlacement.cpm, "");
                                } else {
                                    interstitialView.notifyLoss(getBidInfo().bidId, "", 0.0, "");
                                }
                                interstitialView.release();
                                interstitialView = null;
                            }
                        }
                    }, AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler, RemoteConfig.getInt(1800000, new String[]{"adAdapter", "adcaffeinterstitial", "bidresponseexpiretime"}));

                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            // A bid failure is reported as error 90 and carries the exception's message.
            adapterListener.notifyBidFailure(AdcaffeInterstitialAdapter.this, AcbError.create(90, e.getMessage()));
        }
    };

    /**
     * Only checks the platform level: it returns false below API 15 (ICE_CREAM_SANDWICH_MR1) and
     * true otherwise, without initializing anything.
     */
    public static boolean initSDK(Context context) {
        boolean isSDKStartInit;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            isSDKStartInit = false;
            AcbLog.debug("AdcaffeInterstitialAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
        } else {
            isSDKStartInit = true;
        }
        return isSDKStartInit;
    }

    /**
     * The Application argument is unused; the callback and the main handler are passed on to
     * AdcaffeCommon.initSdkAsync.
     */
    public static void initializeSDK(Application app, Runnable runnable) {
        AdcaffeCommon.initSdkAsync(runnable, AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler);
    }

    /**
     * Installed on the bid view only when onLoad() starts the preload, so these callbacks cover
     * the load phase.
     */
    private InterstitialView.InterstitialEventListener interstitialListener = new InterstitialView.InterstitialEventListener() {
        @Override
        public void onAdNotReady() {
            AcbLog.debug("AdcaffeInterstitialAdapter", "onNoAdAvailable");

        }

        @Override
        public void onAdLoaded(final InterstitialView interstitialView) {

            // The result is handed to the main handler, so the load notifications run on the same
            // handler as the bid and load steps.
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AcbLog.isDebug())
                        AcbLog.debug("AdcaffeInterstitialAdapter", "onAdLoaded(), ad = " + interstitialView);

                    // A null view is reported as load error 20 rather than as a success with no
                    // ad.
                    if (interstitialView == null) {
                        AcbLog.debug("AdcaffeInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbError.create(20));
                    } else {
                        AcbLog.debug("AdcaffeInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");

                        AdcaffeInterstitialAd ad = new AdcaffeInterstitialAd(placement, interstitialView);
                        // The price recorded at load start, not the view's current price, becomes
                        // the ad's price.
                        ad.price = (float) price;

                        ArrayList<AdItem> facades = new ArrayList<>();
                        facades.add(ad);

                        notifyLoadSuccess(facades);
                    }
                }
            });
        }

        @Override
        public void onAdDisplayed() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdFailed(Exception e) {
            AcbLog.debug("AdcaffeInterstitialAdapter", "onLoadFailed");
            notifyLoadFailed(AcbError.create("Adcaffe Interstitial", e.getMessage()));
        }
    };

    /**
     * Forwards bid results to whatever listener setBidListener() last installed.
     */
    private BidListenerHolder adapterListener = new BidListenerHolder();
    @Override
    public void setBidListener(BidListener statusListener) {
        adapterListener.setListener(statusListener);
    }
    @Override
    protected boolean isSdkInitialized() {
        return AdcaffeCommon.isInitialized();
    }

    @Override
    public void applyDefaultConfig() {
        placement.setLoadDefaults(1800, 100, 5);
    }

    @Override
    public void onLoad() {
        // The checks run in order: no prior bid (error 1), then no placement id (15), then missing
        // permissions (14); only when all pass is the preload posted.
        if (interstitialView == null) {
            AcbLog.error("Adcaffe Interstitial Adapter should bid before loading");
            notifyLoadFailed(AcbError.create(1, "Adcaffe Interstitial Adapter should bid before loading"));
        } else if (placement.placementIds.length <= 0) {
            AcbLog.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } else if (!AcbUtils.hasPermissions(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
        } else {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set before preload() so that an expiry timer firing during the load will
                        // not report a loss or release the view being loaded.
                        loadStarted = true;
                        markLoadStart();
                        price = interstitialView.getPrice();
                        interstitialView.setInterstitialAdListener(interstitialListener);
                        interstitialView.preload();
                    } catch (Throwable e) {
                        // Any throwable from the price read, listener swap or preload becomes load
                        // error 9, with the stack trace in the message.
                        notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Like the expiry timer, it reports a loss for an unloaded bid, but it leaves
        // interstitialView set after releasing it.
        super.destroy();
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A bid that was never loaded is reported as lost before the view is released
                if (interstitialView != null && !loadStarted) {

                    if (winnerPlacement != null) {
                        AcbLog.debug("AdcaffeInterstitialAdapter", "placement name = " + winnerPlacement.vendor.name + " placement id  = " + winnerPlacement.placementIds[0] + " ecpm = " + winnerPlacement.cpm);
                        interstitialView.notifyLoss(getBidInfo().bidId, winnerPlacement.placementIds[0], winnerPlacement.cpm, "");
                    } else {
                        interstitialView.notifyLoss(getBidInfo().bidId, "", 0.0, "");
                    }
                    interstitialView.release();
                }
            }
        });
    }

    @Override
    public void startBid() {
        // With no placement ids the bid fails at once with error 15, and no timer or request is
        // started.
        markBidStart();
        if (placement.placementIds.length <= 0) {
            adapterListener.notifyBidFailure(this, AcbError.create(15));
        } else {
            // Any earlier timer is cancelled so that only this bid's timeout can fire.
            if (bidTimer != null) {

                bidTimer.cancel();
            }
            bidTimer = new AcbTimer();
            // If the bid succeeds first, onSuccess cancels this timer; otherwise, after
            // getBidTimeout(), it reports bid error 19.
            bidTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    adapterListener.notifyBidFailure(AdcaffeInterstitialAdapter.this, AcbError.create(19));
                }
            }, getBidTimeout());
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each bid creates a fresh view; the field is cleared until the bid succeeds.
                    interstitialView = null;
                    // This view is not stored; only the AdContent returned to onSuccess is kept.
                    InterstitialView bidView = new InterstitialView(context);
                    bidView.requestBid(placement.placementIds[0], bidListener);
                }
            });
        }
    }

    @Override
    public double getBidPrice() {
        // Returns -1.0 when no bid is held, for example before a bid succeeds or after it has
        // expired.
        if (interstitialView == null) return -1.0;
        return interstitialView.getPrice();
    }
}
