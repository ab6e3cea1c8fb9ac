/*
 * Runs on the main handler after a successful Amazon bid to load a MoPub banner for
 * placementIds[1], carrying the bid as MoPub keywords.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import com.amazon.device.ads.DTBAdResponse;
import com.mopub.mobileads.MoPubView;

import net.vallara.ads.base.log.AcbCacheStore;

final class MopubViewRunnable implements Runnable {
    final AmazonBannerAdapter adapter;
    final DTBAdResponse response;

    MopubViewRunnable(AmazonBannerAdapter adapter, DTBAdResponse response) {
        this.adapter = adapter;
        this.response = response;
    }

    @Override
    public final void run() {
        adapter.mopubBanner = new MoPubView(adapter.context);
        adapter.mopubBanner.setBannerAdListener(new MopubBannerListener(adapter));
        adapter.mopubBanner.setAdUnitId(adapter.placement.placementIds[1]);
        adapter.mopubBanner.setKeywords(response.getMoPubKeywords());
        // Auto-refresh is off so the view loads once and yields the single result the adapter
        // reports.
        adapter.mopubBanner.setAutorefreshEnabled(false);
        adapter.onRequestStart();
        // The timing event starts just before loadAd, so it covers only the MoPub request.
        adapter.mopubRequestId = AcbCacheStore.beginEvent("adapter_request_async", "vendor", "AMAZONMOPUBBANNER");
        adapter.mopubBanner.loadAd();
    }
}
