/*
 * Receives the Amazon bid result and picks the renderer. On success it posts a MopubViewRunnable
 * or DfpViewRunnable to the main handler according to the placement's biddingIds value; on failure
 * it reports on the adapter.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

final class BidCallback implements DTBAdCallback{
    /**
     * The banner size BidRequestRunnable already checked, passed on so the DFP view uses the same
     * width and height.
     */
    final AcbPlacement.BannerSize size;
    final BidRequestRunnable runnable;

    BidCallback(BidRequestRunnable runnable, AcbPlacement.BannerSize size) {
        this.runnable = runnable;
        this.size = size;
    }

    @Override
    public final void onFailure(AdError adError) {
        // Both outcomes close the Amazon timing event first, so its span ends at the bid result.
        AcbCacheStore.endEvent(runnable.adapter.amazonRequestId);
        AcbLog.debug(AmazonBannerAdapter.class.getName(), "adLoader onFailure : " + adError.getMessage());
        runnable.adapter.onLoadFailed(AcbError.create("Amazon Banner", adError.getMessage()));
    }

    @Override
    public final void onSuccess(DTBAdResponse dtbAdResponse) {
        AcbCacheStore.endEvent(runnable.adapter.amazonRequestId);
        AcbLog.debug(AmazonBannerAdapter.class.getName(), "adLoader onSuccess");
        // Matching is exact: "MOPUB" or "DFP" picks a renderer, and any other value, e.g. "mopub",
        // ends in code 17.
        if ("MOPUB".equals(runnable.adapter.placement.configValues.get("biddingIds"))) {
            // do mopub request;
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new MopubViewRunnable(runnable.adapter, dtbAdResponse));
        }
        else if ("DFP".equals(runnable.adapter.placement.configValues.get("biddingIds"))) {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new DfpViewRunnable(runnable.adapter, size.width, size.height, dtbAdResponse));
        }
        else {
            runnable.adapter.onLoadFailed(AcbError.create(17));
        }

    }
}
