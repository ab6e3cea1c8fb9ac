/*
 * Renders an Amazon bid through a DFP banner. It builds a PublisherAdView for placementIds[1] at
 * the bid's size, turns the bid response into a PublisherAdRequest and loads it. Its listener
 * closes the DFP timing event and posts the outcome back to the main handler, handing the view to
 * an AmazonDfpBannerAd on success.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbSdkConfig;

final class DfpViewRunnable implements Runnable {
    final AmazonBannerAdapter adapter;
    final int width;
    final int height;
    final DTBAdResponse response;

    DfpViewRunnable(AmazonBannerAdapter adapter, int width, int height, DTBAdResponse response ) {

        this.adapter = adapter;
        this.width = width;
        this.height = height;
        this.response = response;
    }

    @Override
    public final void run() {
        // The view is stored on the adapter before loading so cancelLoad can destroy it while the
        // request is pending.
        adapter.dfpBanner = new PublisherAdView(adapter.context);
        adapter.dfpBanner.setAdUnitId(adapter.placement.placementIds[1]);
        adapter.dfpBanner.setAdSizes(new AdSize(width, height));
        // Constructs a PublisherAdRequest with Amazon APS ad response


        PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(response).build();

        // Load the dfp ad
        adapter.dfpBanner.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AcbCacheStore.endEvent(adapter.dfpRequestId);
                // The DFP error code goes to AcbError as is, and the report is posted so it
                // reaches the adapter on the main handler.
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.onLoadFailed(AcbError.create("Amazon Dfp Banner", errorCode));
                    }
                });
            }

            @Override
            public final void onAdLoaded() {
                super.onAdLoaded();
                AcbCacheStore.endEvent(adapter.dfpRequestId);
                AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A null view means cancelLoad destroyed it first, so the late success
                        // becomes an error with code 0 instead of an ad.
                        if (adapter.dfpBanner != null) {
                            List adList = new ArrayList<>();
                            adList.add(new AmazonDfpBannerAd(adapter.placement, adapter.dfpBanner));
                            // Clearing the field moves ownership to the ad object, so a later
                            // cancelLoad no longer destroys a banner that is on display.
                            adapter.dfpBanner = null;
                            adapter.onLoadSuccess(adList);
                        } else {
                            adapter.onLoadFailed(AcbError.create(0, "Already cancelled, PublisherAdView is null"));
                        }
                    }
                });
            }
        });

        // The event id is set before loadAd so that either callback can close it.
        adapter.dfpRequestId = AcbCacheStore.beginEvent("adapter_request_async", "vendor", "AMAZONDFPBANNER");
        adapter.dfpBanner.loadAd(adRequest);
    }
}
