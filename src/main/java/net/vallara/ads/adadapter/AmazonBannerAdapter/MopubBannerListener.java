/*
 * Listens for the MoPub render of an Amazon bid and reports the result to AmazonBannerAdapter.
 * Clicks, expands and collapses are ignored here because AmazonMopubBannerAd installs its own
 * listener once the banner is wrapped.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

final class MopubBannerListener implements MoPubView.BannerAdListener {
    final AmazonBannerAdapter adapter;

    MopubBannerListener(AmazonBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onBannerLoaded(MoPubView moPubView) {
        AcbCacheStore.endEvent(adapter.mopubRequestId);
        AcbLog.debug(AmazonBannerAdapter.class.getName(), "MopubView onBannerLoaded");
        // The view is handed over on the main handler, where it is null-checked, wrapped and
        // detached from the adapter so cancelLoad will not destroy it; if cancelLoad cleared it
        // first, nothing is reported.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (adapter.mopubBanner != null) {
                    List adList = new ArrayList<>();
                    adList.add(new AmazonMopubBannerAd(adapter.placement, adapter.mopubBanner));
                    adapter.mopubBanner = null;
                    adapter.onLoadSuccess(adList); // 准备完成
                }
            }
        });

    }

    @Override
    public final void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        AcbCacheStore.endEvent(adapter.mopubRequestId);
        AcbLog.debug(AmazonBannerAdapter.class.getName(), "MopubView onBannerFailed : " + moPubErrorCode);
        // The failure is reported directly on the calling thread, with the MoPub error code in the
        // message text.
        adapter.onLoadFailed(AcbError.create("Amazon Banner", "MopubSdk Load Fail : " + moPubErrorCode.toString()));
    }

    @Override
    public final void onBannerClicked(MoPubView moPubView) {

    }

    @Override
    public final void onBannerExpanded(MoPubView moPubView) {

    }

    @Override
    public final void onBannerCollapsed(MoPubView moPubView) {

    }
}
