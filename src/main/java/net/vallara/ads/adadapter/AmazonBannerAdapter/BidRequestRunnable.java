/*
 * Runs on the main handler to start the Amazon bid for the placement's banner size, failing with
 * code 16 when either dimension is not positive.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.log.AcbCacheStore;

final class BidRequestRunnable implements Runnable {

    final AmazonBannerAdapter adapter;

    BidRequestRunnable(AmazonBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
         AcbPlacement.BannerSize size = adapter.placement.getBannerSize();
        if (size.width <= 0 || size.height <= 0) {
            adapter.onLoadFailed(AcbError.create(16));
            return;
        }

        adapter.bidRequest = new DTBAdRequest();
        // The request is stored on the adapter so cancelLoad can stop it; placementIds[0] is the
        // Amazon slot.
        adapter.bidRequest.setSizes(new DTBAdSize(size.width, size.height, adapter.placement.placementIds[0]));
        // load ad
        adapter.amazonRequestId = AcbCacheStore.beginEvent("adapter_request_async", "vendor", "AMAZONBANNER");
        adapter.bidRequest.loadAd(new BidCallback(this, size));
    }
}
