/*
 * Loads a banner through an Amazon bid whose result is rendered by MoPub or DFP, chosen by the
 * placement's biddingIds config. load validates and posts a BidRequestRunnable to the main
 * handler. Its BidCallback then posts MopubViewRunnable or DfpViewRunnable, whose listeners report
 * back through onLoadSuccess or onLoadFailed. Those helpers write the package-private fields below
 * directly, so the fields hold the in-flight request objects that cancelLoad tears down.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.device.ads.DTBAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubView;

import net.vallara.ads.adadapter.AmazonCommon;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.common.utils.DataUtils;

public class AmazonBannerAdapter extends AcbExpressAdapter {

    /**
     * Set by MopubViewRunnable and cleared once its listener hands the view to an ad, so
     * cancelLoad destroys it only while the load is pending.
     */
    MoPubView mopubBanner = null;
    PublisherAdView dfpBanner = null;
    /**
     * Amazon bid request created by BidRequestRunnable; cancelLoad stops it.
     */
    DTBAdRequest bidRequest;
    private boolean hasBiddingIds;
    /**
     * Timing-event ids, one per stage (Amazon bid, MoPub render, DFP render), each closed by that
     * stage's callback.
     */
    String amazonRequestId;
    String mopubRequestId;
    String dfpRequestId;


    public AmazonBannerAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 16) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }
        return true;
    }


    public static void initializeSDK(Application application, Runnable callbackWhenInitializeFinish) {
        AmazonCommon.initSdk(application, callbackWhenInitializeFinish, AcbSdkConfig.AcbSdkConfigHolder.getInstance().initConfig);;
    }

    @Override
    protected final boolean isSdkReady() {
        return AmazonCommon.isInitialized();
    }

    @Override
    public final void configureTimeouts() {
        this.placement.applyDefaults(3600, 4, 1);
    }


    @Override
    public final void load() {
        // placementIds[0] is the Amazon slot and placementIds[1] the MoPub or DFP unit, so fewer
        // than two ids fail with code 15.
        if (this.placement.placementIds.length < 2) {
            AcbLog.error("AmazonBanner Adapter onLoad() must have SlotId and MopubUnitId");
            this.onLoadFailed(AcbError.create(15));
            return;
        }
        else {
            // biddingIds defaults to an empty string, and empty means no renderer is configured,
            // which fails with code 17.
            String biddingIds = DataUtils.getString(this.placement.config, "",  new String[]{"biddingIds"} );
            if (!TextUtils.isEmpty(biddingIds)) {
                hasBiddingIds = true;
            }

            if (hasBiddingIds) {
                if (!AcbUtils.canRequest(this.context, this.placement.vendor)) {
                    onLoadFailed(AcbError.create(14));
                    return;
                }
                // The bid starts on the main handler, so load returns without touching the Amazon
                // SDK.
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new BidRequestRunnable(this));
            }
            else {
                onLoadFailed(AcbError.create(17));
            }
        }
    }


    @Override
    public final void cancelLoad() {
        super.cancelLoad();
        // Teardown is posted to the same main handler that runs the view-building runnables, so it
        // cannot interleave with one of them.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (mopubBanner != null) {
                    mopubBanner.setBannerAdListener(null);
                    mopubBanner.destroy();
                    mopubBanner = null;
                }
                if (dfpBanner != null) {
                    dfpBanner.setAdListener(null);
                    dfpBanner.a.a();
                    dfpBanner = null;
                }
                if (bidRequest != null) {
                    bidRequest.stop();
                }
            }
        });
    }
}
